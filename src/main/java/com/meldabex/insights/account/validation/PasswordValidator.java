/*
 * Accepts any non-null, non-empty string, including one made only of whitespace.
 */
package com.meldabex.insights.account.validation;

public class PasswordValidator implements Validator {

    @Override
    public boolean isValid(String s) {
        return s != null && s.length() > 0;
    }
}
