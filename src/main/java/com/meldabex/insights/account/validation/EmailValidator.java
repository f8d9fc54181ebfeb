/*
 * Accepts a non-null string when its trimmed form fully matches local-part@domain, with
 * dot-separated labels and a final label of two or more letters.
 */
package com.meldabex.insights.account.validation;

import java.util.regex.Pattern;

public class EmailValidator implements Validator {

    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9,!#\\$%&'\\*\\+/=\\?\\^_`\\{\\|}~-]+(\\.[A-Za-z0-9,!#\\$%&'\\*\\+/=\\?\\^_`\\{\\|}~-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.([a-zA-Z]{2,})$");

    @Override
    public boolean isValid(String s) {
        return s != null && EMAIL_PATTERN.matcher(s.trim()).matches();
    }
}
