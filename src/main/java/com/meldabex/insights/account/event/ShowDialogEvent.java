/*
 * Event with no fields and no base type; its type alone carries the meaning.
 */
package com.meldabex.insights.account.event;

public class ShowDialogEvent {

}
