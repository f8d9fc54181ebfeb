/*
 * Rejects null and any string that is empty after trimming, such as "   ".
 */
package com.meldabex.insights.account.validation;

public class NameValidator implements Validator {

    @Override
    public boolean isValid(String s) {
        return s != null && !s.trim().equalsIgnoreCase("");
    }
}
