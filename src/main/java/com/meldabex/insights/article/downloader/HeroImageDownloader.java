/*
 * Subclass of ArticleDownloader that adds no fields or methods.
 */
package com.meldabex.insights.article.downloader;

public class HeroImageDownloader extends ArticleDownloader {
}
