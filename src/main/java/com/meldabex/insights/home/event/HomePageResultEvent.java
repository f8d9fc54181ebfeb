/*
 * Defines a home-page result event type that carries no data.
 */
package com.meldabex.insights.home.event;

public class HomePageResultEvent {
}
