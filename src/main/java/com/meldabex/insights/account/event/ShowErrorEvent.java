/*
 * Event holding an error code and a message, both set once in the constructor; neither value is
 * checked.
 */
package com.meldabex.insights.account.event;

public class ShowErrorEvent {

    private String message;
    private int errorCode;

    public ShowErrorEvent(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
