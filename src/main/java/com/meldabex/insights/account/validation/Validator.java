/*
 * Single-method check on a string, implemented by the validators in this package.
 */
package com.meldabex.insights.account.validation;

public interface Validator {

    boolean isValid(String s);
}
