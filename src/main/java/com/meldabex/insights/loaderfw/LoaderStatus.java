/*
 * Defines five loader status constants; declaration order fixes each one's ordinal.
 */
package com.meldabex.insights.loaderfw;

public enum LoaderStatus {
    INITIALIZING,
    PREQUERY_COMPLETE,
    TRANSFERRING,
    PROCESSING,
    COMPLETE;
}
