package com.meldabex.insights.util;

import android.text.TextUtils;

public final class ImageUtil {

    private ImageUtil() {
    }

    /** Asks the image server for the given width and, when given, the content aspect ratio. */
    public static String buildImageUrl(String url, int width, String ratio) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        url += url.indexOf('?') != -1 ? "&" : "?";
        return url + "w=" + width + (ratio != null ? "&car=" + ratio : "");
    }
}
