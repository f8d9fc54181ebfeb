/*
 * Account event with no data; its type alone carries the message.
 */
package com.meldabex.insights.account.event;

public class NeedReauthEvent extends AccountEvent {

}
