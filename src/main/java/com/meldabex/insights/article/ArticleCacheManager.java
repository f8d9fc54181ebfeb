package com.meldabex.insights.article;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.data.Article;
import com.meldabex.insights.data.BrightcoveVideo;
import com.meldabex.insights.data.Exhibit;
import com.meldabex.insights.data.Video;
import com.meldabex.insights.offline.FileUtil;
import com.meldabex.insights.util.Log;

import hugo.weaving.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Manager meant to handle anything cache-related in relation to the {@link ArticleService}.
 */
public class ArticleCacheManager {

    private static final String TAG = ArticleCacheManager.class.getSimpleName();


    /**
     * Returns a File marked at a Article directory location in the app's files directory.
     * If the directory doesn't exists, this will attempt to create it.
     *
     * @param context Context to access the local file system.
     * @param id      Id of the Article whose file we are looking to create.
     * @return A File object.
     */
    @DebugLog
    public static File getArticleDir(final Context context, final String id) {
        Log.debug(TAG, "getArticleDir() - " + id);

        // getRootDirectoryPath ends with a separator, so the id is appended directly, e.g.
        // ".../files/articles/" + "42" gives ".../files/articles/42".
        final String articlePath = getRootDirectoryPath(context) + id;
        final File articleDir = new File(articlePath);

        // Creating the directory here is a side effect of every path lookup, including
        // getArticleFile and the completeness check. The result of mkdirs is not checked.
        if (!articleDir.exists()) {
            articleDir.mkdirs();
        }

        return articleDir;
    }

    /**
     * Check to see if the given article exists on disk. Verify all resources,
     * that all content has been written and saved.
     *
     * @param context          Context to access the local file system
     * @param id               The article id to check
     * @param forceRefreshFeed Whether to force a refresh
     * @return True if the article exists in full, false otherwise.
     */
    @DebugLog
    public static boolean isArticleOnDiskComplete(final Context context, final String id,
                                                   final boolean forceRefreshFeed) {
        Log.debug(TAG, "isArticleOnDiskComplete() - " + id);

        boolean result = false;
        final File articleDir = getArticleDir(context, id);

        // getArticleDir has just created the directory, so this is false only when it could not be
        // created.
        if (articleDir.exists()) {
            // The main folder for the given article id exists. Check for the
            // Article file so that we may check for all of it's contents.
            // If it doesn't exist, there is no point in continuing the check.
            final Article article = getArticleFromFile(context, id);

            if (article != null) {
                // Article file exists, assume the article has been created.
                // Go ahead and check all internal resources as well, to ensure
                // that the entire article is on disk or pseudo-on-disk.
                boolean isArticleComplete;

                // Each assignment runs only when the previous check passed, so the first failing
                // check becomes the result. The editor check runs last and is consulted only once
                // every file is present.
                if (isArticleComplete = checkThumbnail(context, article)) {
                    if (isArticleComplete = checkExhibits(context, article)) {
                        if (isArticleComplete = checkVideos(context, article)) {
                            // True here means the cached copy may be used. An internal app that is
                            // online and not forcing a refresh gets false, so the article is
                            // fetched again.
                            isArticleComplete = requiresSpecialHandlingForEditors(context, forceRefreshFeed);
                        }
                    }
                }

                result = isArticleComplete;
            }
        }

        // "server" covers both a missing article and an incomplete one.
        Log.info(TAG, result ? "retrieved article from cache" : "retrieved article from server");
        return result;
    }


    /**
     * Returns the path of the articles root folder in the app's files directory.
     *
     * @param context Context to access the local file system.
     * @return Returns the file path for the articles root folder.
     */
    @DebugLog
    public static String getRootDirectoryPath(final Context context) {
        Log.debug(TAG, "getRootDirectoryPath()");

        return context.getFilesDir().getAbsolutePath() + File.separator + "articles" + File.separator;
    }

    /**
     * Returns the path of a Article directory in the app's files directory.
     *
     * @param context Context to access the local file system.
     * @param id      Id of the Article whose file we are looking to create.
     * @return Returns the file path for a given Article.
     */
    @DebugLog
    public static String getArticleDirPath(final Context context, final String id) {
        Log.debug(TAG, "getArticleDirPath() - " + id);

        return getRootDirectoryPath(context) + id;
    }

    /**
     * Returns a File marked at a Article file location in the app's files directory.
     *
     * @param context Context to access the local file system.
     * @param id      Id of the Article.
     * @return Returns the article file object.
     */
    @DebugLog
    public static File getArticleFile(final Context context, final String id) {
        Log.debug(TAG, "getArticleFile() - " + id);

        final File articleDir = getArticleDir(context, id);
        return new File(articleDir.getPath(), "article.json");
    }

    /**
     * Accesses and retrieves the Article object given a valid Article id.
     *
     * @param context Context to access the local file system.
     * @param id      Id of the Article.
     * @return The Article object from the local file system.
     */
    @DebugLog
    public static Article getArticleFromFile(final Context context, final String id) {
        Log.debug(TAG, "getArticleFromFile() - " + id);

        final File articleFile = getArticleFile(context, id);
        // Null means either no article.json or one that could not be read or parsed. Any exception
        // is logged and swallowed.
        if (!articleFile.exists()) {
            return null;
        }

        try {
            final String jsonFileData = FileUtil.readString(articleFile);
            return Article.fromJson(jsonFileData);
        } catch (Exception e) {
            Log.error(TAG, e.getLocalizedMessage());
        }

        return null;
    }


    @DebugLog
    private static boolean checkThumbnail(final Context context, final Article article) {
        Log.debug(TAG, "checkThumbnail()");

        boolean result = true;
        // The thumbnail is only required when the article has at least two images. With fewer, or
        // none, the check passes. The extension comes from image 0, e.g. "thumbnail.png".
        if (article.getImageList() != null && article.getImageList().size() >= 2) {
            final String fileExtension = article.getImageList().getImage(0).getFileExtension();
            final String id = article.getString("id");
            // Builds the same path as getArticleDir but without creating the directory. It uses
            // the id stored in the article, not the one the caller passed.
            final String thumbNailPath = context.getFilesDir().getAbsolutePath() +
                    File.separator + "articles" + File.separator + id + File.separator + "thumbnail." + fileExtension;
            result = FileUtil.exists(thumbNailPath);
        }

        return result;
    }

    @DebugLog
    private static boolean checkExhibits(final Context context, final Article article) {
        Log.debug(TAG, "checkExhibits()");

        boolean result = true;
        final List<Exhibit> exhibitList = article.getExhibitList();
        if (exhibitList != null && exhibitList.size() != 0) {
            final String id = article.getString("id");
            final String exhibitFolder = context.getFilesDir().getAbsolutePath() + File.separator + "articles";
            final String exhibitFilePathBase = exhibitFolder + File.separator + id;

            for (int i = 0; i < exhibitList.size(); i++) {
                // Names follow list position, e.g. exhibit0.svg and exhibit1.svg. Entries skipped
                // below keep their index, so the numbering must match the order in which the files
                // were written.
                final String fileName = "exhibit" + String.valueOf(i) + ".svg";
                final String exhibitFilePath = exhibitFilePathBase + File.separator + fileName;

                if (article.getExhibitList().get(i).getMediaURL() == null || article.getExhibitList().get(i).getMediaURL().equalsIgnoreCase("")) {
                    // Empty URL, no media file to check for.
                    continue;
                }

                // The first missing exhibit fails the whole article.
                if (!FileUtil.exists(exhibitFilePath)) {
                    return false;
                }
            }
        }

        return result;
    }

    @DebugLog
    private static boolean checkVideos(final Context context, final Article article) {
        Log.debug(TAG, "checkVideos()");

        boolean result = true;
        final List<Video> videoList = article.getVideoList();
        if (videoList != null && videoList.size() != 0) {
            final String id = article.getString("id");

            // Setup our Article folder directory.
            final File articleDir = getArticleDir(context, id);

            // Every path through this loop ends in a failing break unless it hits a continue. A
            // video passes only when it has no ids or when both its Brightcove JSON and its media
            // file exist.
            for (int i = 0; i < videoList.size(); i++) {
                // Grab the video files from the write location.
                final Video video = videoList.get(i);

                // Setup our file paths to check our video and brightcove folders.
                final String brightcoveFileName = "brightcove" +
                        video.getAssetId() + ".json";
                final File brightcoveFile = new File(articleDir.getPath() + File.separator + brightcoveFileName);

                // If there is no URL nor an asset id then continue to the next media.
                if (video.getBrightcoveVideoId().equalsIgnoreCase("") || video.getAssetId().equalsIgnoreCase("")) {
                    // FAIL: Missing video id or asset id, continue.
                    continue;
                }

                // Check the primary location. If this exists, then we can still assume
                // our cached video files still exists. Furthermore, just to be sure,
                // ensure that the underlying media file still exists as well.
                if (brightcoveFile.exists()) {
                    // Found, check that the video file exists as well.
                    final BrightcoveVideo brightcoveVideo = getBrightcoveVideoFromFile(brightcoveFile);

                    if (brightcoveVideo != null) {
                        final String brightcoveId = brightcoveVideo.getFIELD_ID();
                        // The media file name has no extension: "video" followed by the id read
                        // from the Brightcove JSON, not the id on the Video.
                        final String videoFileName = "video" + brightcoveId;
                        final String videoFilePath = articleDir.getPath() + File.separator + videoFileName;

                        if (FileUtil.exists(videoFilePath)) {
                            // PASS: Continue to checking for the next video resource.
                            continue;
                        } else {
                            // FAIL: video file could not be found, break from loop.
                            result = false;
                            break;
                        }
                    } else {
                        // FAIL: Brightcove file is invalid.
                        result = false;
                        break;
                    }
                }

                // FAIL: Brightcove video file does not exist, invalid, or perhaps needs to be re-downloaded.
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Returns null when the file cannot be read.
     */
    private static BrightcoveVideo getBrightcoveVideoFromFile(final File brightcoveVideoFile) {
        Log.debug(TAG, "getBrightcoveVideoFromFile()");

        String jsonString;
        BrightcoveVideo brightcoveVideo = null;

        try {
            jsonString = FileUtil.readString(brightcoveVideoFile);
            final Gson gson = new Gson();
            brightcoveVideo = gson.fromJson(jsonString, BrightcoveVideo.class);
        } catch (IOException e) {
            // Error reading string, ignore...
        }

        return brightcoveVideo;
    }

    private static boolean requiresSpecialHandlingForEditors(final Context context, final boolean forceRefresh) {
        Log.debug(TAG, "requiresSpecialHandlingForEditors() ");

        // Check if the Editor Preference was enabled.
        // If so, and if we have access to the Internet, then
        // We need to access the Api and attempt to update the
        // given task. If we are unable to access the Internet,
        // consider this a pass.
        if (((MeldaBexApp) context.getApplicationContext()).isInternalApp()) {
            // A connecting network also counts as online.
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            final boolean hasNetworkAccess = activeNetwork != null
                    && (activeNetwork.getState() == NetworkInfo.State.CONNECTED || activeNetwork.getState() == NetworkInfo.State.CONNECTING);

            if (hasNetworkAccess && !forceRefresh) {
                return false;
            }
        }

        return true;
    }


}
