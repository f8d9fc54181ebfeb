package com.meldabex.insights;

import android.net.Uri;

/** Content Uris that stand for server requests, so loaders can observe and notify changes of their data. */
public final class MeldaBexContentProvider {

    public static final String AUTHORITY = "com.meldabex.insights.data";

    private MeldaBexContentProvider() {
    }

    public static Uri buildContentUri(Uri httpUrl) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY)
                .encodedPath("/" + httpUrl.getHost() + httpUrl.getEncodedPath())
                .encodedQuery(httpUrl.getEncodedQuery()).build();
    }
}
