/*
 * Wipes every cached article and the reading list, then announces completion on the default
 * EventBus. execute copies the entries of the cache root directory into a list, deletes each one
 * recursively, clears the reading-list database through its helper, and finally posts
 * TaskComplete. The context is taken lazily from the application instance on first use.
 */
package com.meldabex.insights.article.task;

import android.content.Context;

import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.article.ArticleCacheManager;
import com.meldabex.insights.article.Priority;
import com.meldabex.insights.article.event.TaskComplete;
import com.meldabex.insights.offline.FileUtil;
import com.meldabex.insights.offline.ReadingListContentProvider;
import com.meldabex.insights.util.Log;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ClearAllCacheTask implements ArticleTask {
    private Context context;

    @Override
    public void execute() {
        final File postsRootDirectory = FileUtil.toFile(ArticleCacheManager.getRootDirectoryPath(getContext()));
        ArrayList<File> articles = null;
        File[] files;
        // listFiles() returns null when the path is not a readable directory, so the null and
        // length checks leave the list null and skip deletion.
        if (postsRootDirectory.exists() && (files = postsRootDirectory.listFiles()) != null && files.length > 0) {
            articles = new ArrayList<>();
            for (int i = 0; i < files.length; i++) {
                articles.add(files[i]);
            }
        }
        Log.verbose("ClearAllCacheTask", "Num Articles to delete: " + articles);

        if (articles != null && articles.size() > 0) {
            for (File article : articles) {
                FileUtil.deleteRecursively(article);
            }
        }

        ReadingListContentProvider.MainDatabaseHelper dbHelper = ReadingListContentProvider.getDatabaseHelper(getContext());
        Log.verbose("ClearAllCacheTask", "reading list cleared: " + dbHelper.clearAll());

        // Posted whether or not any file was deleted.
        EventBus.getDefault().post(new TaskComplete(this));
    }

    private Context getContext() {
        if (context == null) {
            context = MeldaBexApp.getInstance();
        }
        return context;
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @Override
    public String getId() {
        return "clearTaskId";
    }
}
