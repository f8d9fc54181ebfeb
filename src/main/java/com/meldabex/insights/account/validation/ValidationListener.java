/*
 * Callback that receives an integer id together with a validity flag.
 */
package com.meldabex.insights.account.validation;

public interface ValidationListener {

    void onValidationChanged(int id, boolean valid);
}
