/*
 * Two-level priority, normal or high.
 */
package com.meldabex.insights.article;

public enum Priority {
    NORMAL,
    HIGH
}
