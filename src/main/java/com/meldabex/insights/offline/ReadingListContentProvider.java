/*
 * A content provider over a single SQLite table, readingList, that holds saved articles, plus a
 * nested SQLiteOpenHelper that creates and upgrades that table and offers data-access helpers.
 * setAuthority must run before any request: it builds contentUri and registers the two patterns,
 * the table URI and table/#, that query, insert, update and delete switch on. The helper's methods
 * do not touch their own database directly; they call the ContentResolver with contentUri, so
 * every read and write passes back through this provider. Each write notifies observers of the
 * request URI, and query cursors register on that URI so they see those changes.
 */
package com.meldabex.insights.offline;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.crittercism.app.Crittercism;
import com.meldabex.insights.data.Article;
import com.meldabex.insights.data.ArticleStub;
import com.meldabex.insights.data.Image;
import com.meldabex.insights.homenew.savedarticles.repository.entites.SavedArticleDetail;
import com.meldabex.insights.homenew.savedarticles.repository.entites.SavedArticleImage;
import com.meldabex.insights.toolbar.WebPageMetadata;
import com.meldabex.insights.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ReadingListContentProvider extends ContentProvider {
    /**
     * Assigned only by setAuthority and null until then.
     */
    private static String authority;

    /**
     * Lazily builds the shared helper under the class lock. If the provider's onCreate has already
     * run, its instance is returned; onCreate assigns the field without this check, so it can
     * replace a helper created here.
     */
    public static synchronized MainDatabaseHelper getDatabaseHelper(Context context) {
        if (databaseHelper == null) {
            databaseHelper = new MainDatabaseHelper(context);
        }
        return databaseHelper;
    }

    private static MainDatabaseHelper databaseHelper;

    /**
     * Holds no patterns until setAuthority runs, so every match returns NO_MATCH and each request
     * method throws IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Match codes: 1 is the whole table and 2 is a single row addressed by its numeric _id.
     */
    private static final int ALL_ARTICLES = 1;
    private static final int ONE_ARTICLE = 2;

    /**
     * Written only by insert; the other methods take a database from the helper on each call.
     */
    private SQLiteDatabase database;

    public static void setAuthority(final String authority) {
        ReadingListContentProvider.authority = authority;
        contentUri = Uri.parse("content://" + ReadingListContentProvider.authority + "/" + "readingList");
        uriMatcher.addURI(ReadingListContentProvider.authority, "readingList", ALL_ARTICLES);
        uriMatcher.addURI(ReadingListContentProvider.authority, "readingList/#", ONE_ARTICLE);
    }

    /**
     * Null until setAuthority runs; every helper method below queries or writes through it.
     */
    public static Uri contentUri;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // For a single-row URI, the _id from the last path segment is ANDed with any caller
        // selection. For example, readingList/7 with "articleId = ?" deletes where "_id=7 and
        // articleId = ?". The # pattern matches only digits, so the spliced segment is numeric.
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        int rowsDeleted;

        switch (uriType) {
            case ALL_ARTICLES:
                rowsDeleted = db.delete("readingList", selection, selectionArgs);
                break;
            case ONE_ARTICLE:
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = db.delete("readingList", "_id=" + id, null);
                } else {
                    rowsDeleted = db.delete("readingList", "_id=" + id + " and " + selection, selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers of the request URI are notified even when no row matched.
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the table URI is accepted, so a single-row URI throws.
        database = databaseHelper.getWritableDatabase();
        int uriType = uriMatcher.match(uri);

        long id = 0;
        switch (uriType) {
            case ALL_ARTICLES:
                id = database.insert("readingList", null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // The returned URI is relative, "readingList/" plus the new row id, and has no scheme or
        // authority.
        return Uri.parse("readingList" + "/" + id);
    }

    @Override
    public boolean onCreate() {
        // The database file is opened only when getReadableDatabase or getWritableDatabase is
        // first called. Returning true reports that the provider started.
        databaseHelper = new MainDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("readingList");

        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case ALL_ARTICLES:

                break;
            case ONE_ARTICLE:
                // The builder ANDs this clause with the caller's selection. Grouping and having
                // are not supported, because both are passed as null below.
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI");
        }

        Cursor cursor = queryBuilder.query(
                databaseHelper.getReadableDatabase(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);

        // Registering the cursor on the request URI lets the notifyChange calls in insert, update
        // and delete reach it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Selection handling matches delete: a single-row URI combines _id with the caller's
        // selection when one is given.
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        int rowsUpdated = 0;

        switch (uriType) {
            case ALL_ARTICLES:
                rowsUpdated = db.update("readingList", values, selection, selectionArgs);
                break;
            case ONE_ARTICLE:
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = db.update("readingList", values, "_id=" + id, null);
                } else {
                    rowsUpdated = db.update("readingList", values, "_id=" + id + " and " + selection, selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    /**
     * Opens readingList.db at schema version 6. Because its data methods go through the resolver
     * and contentUri, they need setAuthority to have run first.
     */
    public static class MainDatabaseHelper extends SQLiteOpenHelper {
        private final static String TAG = MainDatabaseHelper.class.getCanonicalName();

        private ContentResolver contentResolver;

        MainDatabaseHelper(Context context) {
            super(context, "readingList.db", null, 6);
            // Only the context's resolver is kept; it is what the data methods use.
            contentResolver = context.getContentResolver();
        }

        /**
         * Reads every row, in the provider's default order, into SavedArticleDetail objects. Each
         * one gets a one-element image list built from the thumbnailExt and thumbnail columns,
         * which are null for rows saved without an image, and a trailing 0. On any exception the
         * error is logged and reported, and the rows read so far are returned: with three rows and
         * a failure on the second, the list holds one.
         */
        public List<SavedArticleDetail> getSavedArticles() {
            List<SavedArticleDetail> articles = new ArrayList<>();
            try (Cursor cursor = contentResolver.query(contentUri, null, null, null, null)) {
                if (cursor != null) {
                    // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop
                    // body never runs.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
                        String imageExt = cursor.getString(cursor.getColumnIndex("thumbnailExt"));
                        List<SavedArticleImage> images = new ArrayList<>();
                        images.add(new SavedArticleImage(imageExt, thumbnail));
                        SavedArticleDetail articleDetail = new SavedArticleDetail(cursor.getString(cursor.getColumnIndex("articleId")),
                                cursor.getString(cursor.getColumnIndex("pubDate")),
                                cursor.getString(cursor.getColumnIndex("title")),
                                cursor.getString(cursor.getColumnIndex("shortDesc")),
                                cursor.getString(cursor.getColumnIndex("authors")),
                                cursor.getString(cursor.getColumnIndex("articleURL")),
                                images,
                                0);
                        articles.add(articleDetail);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception ex) {
                Log.error(TAG, "Could not retrieve article from reading list.", ex);
                Crittercism.logHandledException(ex);
            }
            return articles;
        }

        public void insertArticle(Article article) {
            // An article whose id already exists in the articleId column is skipped. The check and
            // the insert are two separate resolver calls.
            if (!containsArticle(article)) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("articleId", article.getString("id"));
                contentValues.put("title", article.getString("title"));
                contentValues.put("source", article.getString("source"));
                contentValues.put("authors", article.getString("authors"));
                contentValues.put("shortDesc", article.getString("shortDescription"));
                contentValues.put("pubDate", article.getString("publishDate"));

                // The first image supplies the thumbnail. When getImage(0) returns null, the two
                // thumbnail columns are left unset and stored as NULL.
                Image image = article.getImageList().getImage(0);

                if (image != null) {
                    contentValues.put("thumbnailExt", image.getFileExtension());
                    contentValues.put("thumbnail", image.getMediaURL());
                }

                // Booleans are stored as 1 or 0 in INTEGER columns; here hasVideo comes from
                // whether the video list is non-empty.
                contentValues.put("hasVideo", article.getVideoList().size() > 0 ? 1 : 0);

                contentValues.put("isFullPageCerosInteractive", article.getBoolean("isFullPageCerosInteractive") ? 1 : 0);
                contentValues.put("articleURL", article.getString("url"));
                contentResolver.insert(contentUri, contentValues);
            }
        }

        public void insertArticleStub(ArticleStub articleStub) {
            // Same columns as insertArticle, but hasVideo comes from the stub's own flag and the
            // URL from getUrl(false).
            if (!containsArticleId(articleStub.getString("id"))) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("articleId", articleStub.getString("id"));
                contentValues.put("title", articleStub.getString("title"));
                contentValues.put("source", articleStub.getString("source"));
                contentValues.put("authors", articleStub.getString("authors"));
                contentValues.put("shortDesc", articleStub.getString("shortDescription"));
                contentValues.put("pubDate", articleStub.getString("publishDate"));

                Image image = articleStub.getImageList().getImage(0);

                if (image != null) {
                    contentValues.put("thumbnailExt", image.getFileExtension());
                    contentValues.put("thumbnail", image.getMediaURL());
                }

                contentValues.put("hasVideo", articleStub.getBoolean("hasVideo") ? 1 : 0);
                contentValues.put("isFullPageCerosInteractive", articleStub.getBoolean("isFullPageCerosInteractive") ? 1 : 0);
                contentValues.put("articleURL", articleStub.getUrl(false));
                contentResolver.insert(contentUri, contentValues);
            }
        }

        public void insertWebPageMetadata(WebPageMetadata webPageMetadata) {
            // Metadata rows have an empty source, and both flags are fixed at 0.
            if (!containsArticleId(webPageMetadata.getId())) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("articleId", webPageMetadata.getId());
                contentValues.put("title", webPageMetadata.getTitle());
                contentValues.put("source", "");
                contentValues.put("authors", webPageMetadata.getAuthorsText());
                contentValues.put("shortDesc", webPageMetadata.getDescription());
                contentValues.put("pubDate", webPageMetadata.getDisplayDate());
                contentValues.put("thumbnailExt", webPageMetadata.getThumbnailExtension());
                contentValues.put("thumbnail", webPageMetadata.getThumbnail());
                contentValues.put("hasVideo", 0);
                contentValues.put("isFullPageCerosInteractive", 0);
                contentValues.put("articleURL", webPageMetadata.getUrl());
                contentResolver.insert(contentUri, contentValues);
            }
        }

        /**
         * update article url by id
         */
        public void updateArticleUrl(String id, String url) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("articleURL", url);
            // Rows are matched on articleId, not the _id key, through the table URI, so every row
            // with that articleId is changed.
            contentResolver.update(contentUri, contentValues, "articleId = ?", new String[]{id});
        }

        public boolean clearAll() {
            // Returns false when the table was already empty.
            return contentResolver.delete(contentUri, null, null) > 0;
        }

        /**
         * Returns articleId values whose articleURL is NULL. Rows that existed before the version
         * 6 upgrade added that column hold NULL there, and updateArticleUrl can fill them in. On
         * failure the error is logged and the ids collected so far are returned.
         */
        public List<String> getIdsWithoutUrl() {
            List<String> urlIds = new ArrayList<>();
            Cursor cursor = null;
            try {
                String[] mColumnsArr = {"articleId"};
                cursor = contentResolver.query(contentUri, mColumnsArr, "articleURL is NULL", null, null);
                while (cursor.moveToNext()) {
                    urlIds.add(cursor.getString(0));
                }
            } catch (Exception ex) {
                Log.verbose(TAG, "Could not retrieve article count from reading list.", ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return urlIds;
        }

        public boolean containsArticle(Article article) {
            return containsArticleId(article.getString("id"));
        }

        /**
         * String.valueOf turns a null id into the text "null", which is then matched literally.
         * Any exception is logged and the method reports false.
         */
        public boolean containsArticleId(String articleId) {
            boolean containsArticle = false;
            Cursor cursor = null;
            try {
                String[] mColumnsArr = {"_id"};
                String selection = "articleId = ?";
                cursor = contentResolver.query(contentUri, mColumnsArr, selection, new String[]{String.valueOf(articleId)}, null);
                containsArticle = cursor != null && cursor.getCount() > 0;
            } catch (Exception ex) {
                Log.verbose(TAG, "Could not retrieve article from reading list.", ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return containsArticle;
        }

        /**
         * Gives the row count, or 0 when the query throws. The finally block closes the cursor
         * after the count has been read.
         */
        public int getArticleCount() {
            Cursor cursor = null;
            try {
                String[] mColumnsArr = {"_id"};
                cursor = contentResolver.query(contentUri, mColumnsArr, null, null, null);
                return cursor.getCount();
            } catch (Exception ex) {
                Log.verbose(TAG, "Could not retrieve article count from reading list.", ex);
                return 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Removes every row with this articleId and returns true when at least one was deleted.
         */
        public boolean deleteArticle(String id) {
            String selection = "articleId = ?";
            return contentResolver.delete(contentUri, selection, new String[]{String.valueOf(id)}) > 0;
        }

        /**
         * Collects the articleId of every row. On failure the error is logged and a partial or
         * empty list is returned.
         */
        public List<String> getAllArticleIds() {
            List<String> articleIds = new ArrayList<>();
            Cursor cursor = null;
            try {
                String[] mColumnsArr = {"articleId"};
                cursor = contentResolver.query(contentUri, mColumnsArr, null, null, null);
                while (cursor.moveToNext()) {
                    articleIds.add(cursor.getString(0));
                }
            } catch (Exception ex) {
                Log.verbose(TAG, "Could not retrieve article count from reading list.", ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return articleIds;
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            // New installs get the full version 6 schema directly, so onUpgrade never runs for
            // them.
            database.execSQL("CREATE TABLE readingList(_id INTEGER PRIMARY KEY," +
                    "articleId TEXT," +
                    "title TEXT," +
                    "source TEXT," +
                    "authors TEXT," +
                    "shortDesc TEXT," +
                    "pubDate TEXT," +
                    "thumbnailExt TEXT," +
                    "thumbnail TEXT," +
                    "hasVideo INTEGER DEFAULT 0," +
                    "isFullPageCerosInteractive INTEGER DEFAULT 0," +
                    "articleURL TEXT DEFAULT null)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            if (oldVersion < 2) {
                database.execSQL("ALTER TABLE readingList ADD COLUMN thumbnail");
            }
            if (oldVersion < 4) {
                database.execSQL("ALTER TABLE readingList ADD COLUMN hasVideo INTEGER DEFAULT 0");
            }
            if (oldVersion < 5) {
                database.execSQL("ALTER TABLE readingList ADD COLUMN isFullPageCerosInteractive INTEGER DEFAULT 0");
            }
            if (oldVersion < 6) {
                database.execSQL("ALTER TABLE readingList ADD COLUMN articleURL TEXT DEFAULT null");
            }
        }
    }
}
