/*
 * Abstract base for the account event types; it adds nothing to Event.
 */
package com.meldabex.insights.account.event;

import com.meldabex.insights.event.Event;

public abstract class AccountEvent extends Event {

}
