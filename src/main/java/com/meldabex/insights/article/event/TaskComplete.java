/*
 * Event carrying the ArticleTask it was built with, set once in the constructor and read back
 * through getTask.
 */
package com.meldabex.insights.article.event;

import com.meldabex.insights.article.task.ArticleTask;
import com.meldabex.insights.event.Event;

public class TaskComplete extends Event {
    private ArticleTask task;

    public TaskComplete(ArticleTask task) {
        this.task = task;
    }

    public ArticleTask getTask() {
        return task;
    }
}
