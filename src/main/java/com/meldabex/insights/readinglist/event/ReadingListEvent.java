/*
 * Immutable event recording one reading-list change: the affected article's id and whether it was
 * added or removed.
 */
package com.meldabex.insights.readinglist.event;

import com.meldabex.insights.event.Event;

public class ReadingListEvent extends Event {
    private final Type type;
    private final String articleId;

    /**
     * Takes the article id first and the type second, the reverse of the field order.
     */
    public ReadingListEvent(String articleId, Type type) {
        this.type = type;
        this.articleId = articleId;
    }

    public String getArticleId() {
        return articleId;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        ADD, REMOVE}
}
