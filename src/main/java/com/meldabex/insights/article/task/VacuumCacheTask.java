/*
 * Prunes the on-disk article cache at most once per day and reports back through EventBus. execute
 * reads the last run time from the meldabex_prefs preferences and, when a day has passed or no run
 * is recorded, loads the cached home page and hands its article ids to vacuumCache; otherwise, or
 * when no home page is cached, it only posts TaskComplete. vacuumCache picks cache entries to
 * delete, clears WebView cache and cookie files if anything was picked, removes the picked
 * entries, stores the new run time and posts TaskComplete.
 */
package com.meldabex.insights.article.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.article.ArticleCacheManager;
import com.meldabex.insights.article.Priority;
import com.meldabex.insights.article.event.TaskComplete;
import com.meldabex.insights.data.HomePage;
import com.meldabex.insights.offline.FileUtil;
import com.meldabex.insights.offline.ReadingListContentProvider;
import com.meldabex.insights.util.Log;

import hugo.weaving.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * At most once a day, deletes cached articles that are stale or no longer referenced.
 */
public class VacuumCacheTask implements ArticleTask {
    private Context context;

    @DebugLog
    public void vacuumCache(List<String> articlesOnHomeScreen) {
        final File postsRootDirectory =
                FileUtil.toFile(ArticleCacheManager.getRootDirectoryPath(getContext()));
        ArrayList<File> articlesWithMediaToDelete = null;

        File[] files;
        if (postsRootDirectory.exists() &&
                (files = postsRootDirectory.listFiles()) != null && files.length > 0) {
            articlesWithMediaToDelete = new ArrayList<>();
            ReadingListContentProvider.MainDatabaseHelper dbHelper =
                    ReadingListContentProvider.getDatabaseHelper(getContext());
            for (int i = 0; i < files.length; i++) {
                File thisFile = files[i];
                // Entry names are compared directly with article ids, so an entry survives the
                // second test only if its name equals an id on the home screen or in the reading
                // list.
                String fileName = thisFile.getName();
                long timeDiff = new Date().getTime() - thisFile.lastModified();
                /**
                 * The criteria is either :
                 *      1. File has not been modified in a day , OR
                 *      2. File is not in reading list and is not on home screen article list
                 */
                if (timeDiff > DateUtils.DAY_IN_MILLIS ||
                        !articlesOnHomeScreen.contains(fileName) && !dbHelper.containsArticleId(fileName)) {
                    articlesWithMediaToDelete.add(thisFile);
                }
            }
        }

        if (articlesWithMediaToDelete != null &&  articlesWithMediaToDelete.size() > 0) {
            try {
                // Goes up one level from the files directory to reach the sibling app_webview
                // folder; any exception while deleting those files is logged and the article
                // deletion below still runs.
                String pathToWebviewFolder = getContext().getFilesDir().getAbsolutePath() + File.separator+ ".." + File.separator ;
                File webviewCache = new File(pathToWebviewFolder + "app_webview" + File.separator + "Cache");
                File webviewCookies = new File(pathToWebviewFolder + "app_webview" + File.separator + "Cookies");
                File webviewCookiesJournal = new File(pathToWebviewFolder + "app_webview" + File.separator + "Cookies-journal");
                FileUtil.deleteRecursively(webviewCache);
                FileUtil.deleteRecursively(webviewCookies);
                FileUtil.deleteRecursively(webviewCookiesJournal);
            } catch(Exception e) {
                Log.error("VacuumCacheTask", "Could not clear WebView Cache");
            }
            for (File articleToDelete : articlesWithMediaToDelete) {
                Log.debug("VacuumCacheTask",
                        "deleteFiles() - Deleting file - " +
                                articleToDelete.getName());
                FileUtil.deleteRecursively(articleToDelete);
            }
        }
        // The run time is stored even when nothing matched, so execute skips vacuuming for the
        // next day.
        SharedPreferences prefs = getContext().getSharedPreferences("meldabex_prefs", Context.MODE_PRIVATE);
        long currentTime = new Date().getTime();
        Log.debug("VacuumCacheTask", "setVacuumTimestamp() - " + currentTime);
        prefs.edit().putLong("lastVacuumTime", currentTime).commit();

        notifyComplete();
    }

    @DebugLog
    @Override
    public void execute() {
        SharedPreferences prefs = getContext().getSharedPreferences("meldabex_prefs", Context.MODE_PRIVATE);
        long lastVacuumTime = prefs.getLong("lastVacuumTime", 0);
        long currentTime = new Date().getTime();
        Log.debug("VacuumCacheTask", "shouldVacuum() lastVacuum - " + lastVacuumTime);
        Log.debug("VacuumCacheTask", "shouldVacuum() currentTime - " + currentTime);
        boolean shouldVacuum = false;
        // 0 is the default when no run has ever been stored. With a last run at 1000 ms, a current
        // time of 1000 + DAY_IN_MILLIS + 1 vacuums, but exactly one day later does not, since the
        // comparison is strict.
        if(lastVacuumTime == 0 ||
                currentTime - lastVacuumTime > DateUtils.DAY_IN_MILLIS) {
            shouldVacuum = true;
            Log.debug("VacuumCacheTask", "shouldVacuum() - Extended THreshold");
        }
        if (!shouldVacuum) {
            notifyComplete();
        } else {
            HomePage homePage = HomePage.retrieveFromCache(getContext());
            // Without a cached home page the task completes without vacuuming and without
            // recording a run time, so the next execute tries again.
            if (homePage != null) {
                vacuumCache(homePage.getArticleIds());
            } else {
                notifyComplete();
            }
        }
    }

    private Context getContext() {
        if (context == null) {
            context = MeldaBexApp.getInstance();
        }
        return context;
    }

    @DebugLog
    private void notifyComplete() {
        EventBus.getDefault().post(new TaskComplete(this));
    }

    @DebugLog
    @Override
    public Priority getPriority() {
        return Priority.NORMAL;
    }

    @Override
    public String getId() {
        return "vacuumTaskId";
    }
}
