/*
 * Enumerates six kinds of content item, with UNKNOWN listed alongside the specific kinds.
 */
package com.meldabex.insights.data;

public enum ItemType {
	UNKNOWN, ARTICLE, SECTION, INTERACTIVE, COLLECTION, BLOG
}
