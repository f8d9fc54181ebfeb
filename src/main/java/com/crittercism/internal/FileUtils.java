// File, string and throwable helpers used by the event codecs.
package com.crittercism.internal;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Reads in 4 KB chunks until read returns -1, closes the stream even when reading fails, then
     * decodes the whole content as UTF-8.
     */
    public static String readFileAsString(File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return bytes.toString("UTF-8");
    }

    public static String getThrowableName(Throwable throwable) {
        return throwable.getClass().getName();
    }

    /** Index of the first stack frame outside the platform/runtime classes (the suspect line), or -1. */
    public static int getSuspectIndex(Throwable throwable) {
        StackTraceElement[] stack = throwable.getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            // A frame counts as platform code when its class starts with one of these package
            // prefixes. For example, android.app.Activity is skipped, and com.example.Foo at index
            // 3 returns 3. An empty stack, or one made only of platform frames, gives -1.
            if (!stack[i].getClassName().matches("(java|javax|android|androidx|com\\.android|dalvik|kotlin)\\..*")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Recurses down the cause chain and builds one ThrowableInfo per level; a null throwable,
     * including the end of the chain, yields null.
     */
    public static ThrowableInfo toThrowableInfo(Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        ThrowableInfo info = new ThrowableInfo();
        info.name = getThrowableName(throwable);
        info.message = throwable.getMessage();
        // Each frame is kept as its StackTraceElement.toString text, one line per frame.
        info.stackTrace = toLines(throwable.getStackTrace());
        info.cause = toThrowableInfo(throwable.getCause());
        return info;
    }

    public static String join(String separator, Collection<String> parts) {
        // TextUtils.join calls toString on each part and puts the separator only between parts.
        return TextUtils.join(separator, parts);
    }

    public static boolean isNotEmpty(String value) {
        return !TextUtils.isEmpty(value);
    }

    static List<String> toLines(StackTraceElement[] stack) {
        List<String> lines = new ArrayList<String>();
        for (StackTraceElement element : stack) {
            lines.add(element.toString());
        }
        return lines;
    }

    /**
     * Reads each element with getString, in array order; an empty array gives an empty list.
     */
    static List<String> toLines(JSONArray array) throws JSONException {
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            lines.add(array.getString(i));
        }
        return lines;
    }
}
