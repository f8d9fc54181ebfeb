package com.meldabex.insights.http.utils;

/**
 * Response result code that provides different types of result codes.
 */
public enum ResultCode {
    SUCCESS, NO_CONTENT, FAILURE, AUTH_FAILURE, CHECK_CONNECTIVITY;
}
