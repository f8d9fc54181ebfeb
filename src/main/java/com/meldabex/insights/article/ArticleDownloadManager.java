package com.meldabex.insights.article;

import android.content.Context;

/**
 * This is the manager to handle all article download requests.
 */
public class ArticleDownloadManager {

    /**
     * Creates an instance of ArticleDownloadManager.
     *
     * @param context Current Context
     */
    public ArticleDownloadManager(final Context context) {
    }

    /**
     * This interface defines call-backs associated with ArticleDownloadManager.
     */
    public interface DownloadCompleteCallback {

    }

}
