/*
 * Account event with no fields; subscribers act on its type alone.
 */
package com.meldabex.insights.account.event;

public class TopicSelectedEvent extends AccountEvent {

}
