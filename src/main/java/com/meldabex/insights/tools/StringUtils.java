/*
 * Static string helpers: empty and blank checks, server-date formatting, URL encoding and JSON
 * escaping.
 */
package com.meldabex.insights.tools;

import android.net.Uri;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class StringUtils {

    private static final String[] DATE_INPUTS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    /** Formats a server date ("2020-05-14T10:00:00" or "2020-05-14") as "May 14, 2020". */
    public static String formatDate(String date) {
        if (isEmpty(date)) {
            return date;
        }
        // The full pattern is tried first. parse(String) needs only a matching prefix, so a
        // date-time string would also match "yyyy-MM-dd". Text that matches neither pattern comes
        // back unchanged.
        for (String pattern : DATE_INPUTS) {
            try {
                return new SimpleDateFormat("MMM d, yyyy", Locale.US)
                        .format(new SimpleDateFormat(pattern, Locale.US).parse(date));
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return date;
    }

    public static String encodeUrl(String url) {
        // Characters in the allow list stay as they are, so separators and existing %-escapes
        // survive while a space becomes %20.
        return Uri.encode(url, ":/?&=#%");
    }

    /** Escapes text for use inside a JSON string literal. */
    public static String escapeJson(String text) {
        String quoted = JSONObject.quote(text);
        // quote() wraps its result in double quotes; dropping the first and last character leaves
        // the escaped body, e.g. a"b gives a\"b.
        return quoted.substring(1, quoted.length() - 1);
    }
}
