/*
 * Holds no members, so it creates no tiles itself.
 */
package com.meldabex.insights.home.adapter;

public class HomeFeedTileFactory {
}
