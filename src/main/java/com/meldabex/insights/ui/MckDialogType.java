/*
 * Selects the texts and button actions MckDialog shows; NONE configures nothing.
 */
package com.meldabex.insights.ui;

public enum MckDialogType {
    ERROR, SIGN_IN, SIGN_OUT, REAUTH, NONE
}
