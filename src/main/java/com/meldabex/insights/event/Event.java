/*
 * Abstract base type with no members; NavEvent extends it, but NavigationItemEvent does not.
 */
package com.meldabex.insights.event;

public abstract class Event {

}
