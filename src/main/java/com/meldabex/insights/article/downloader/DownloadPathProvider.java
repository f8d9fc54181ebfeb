/*
 * Declares an empty class that has no fields, constructors or methods.
 */
package com.meldabex.insights.article.downloader;

public class DownloadPathProvider {
}
