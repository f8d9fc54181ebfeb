/*
 * Abstract base type for the downloader classes, with no members declared.
 */
package com.meldabex.insights.article.downloader;

public abstract class ArticleDownloader {
}
