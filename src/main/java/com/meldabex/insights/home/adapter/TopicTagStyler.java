package com.meldabex.insights.home.adapter;

import android.text.TextPaint;

import androidx.annotation.NonNull;

/**
 * Interface used to set classes that style topic tag for post.
 */
public interface TopicTagStyler {
    /**
     * This will be used to set the text color for tags.
     *
     * @param textPaint class used to hold text properties
     */
    void styleText(@NonNull TextPaint textPaint);
}
