/*
 * Abstract base for settings events; it adds nothing to Event.
 */
package com.meldabex.insights.settingsui.event;

import com.meldabex.insights.event.Event;

public abstract class SettingsEvent extends Event {
}
