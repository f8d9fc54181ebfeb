/*
 * Contract for a unit of article work: run it, report its Priority, give its id.
 */
package com.meldabex.insights.article.task;

import com.meldabex.insights.article.Priority;

public interface ArticleTask {
    void execute();
    Priority getPriority();
    String getId();
}
