/*
 * Accepts passwords of 8 to 15 characters that contain at least one digit and at least one letter.
 */
package com.meldabex.insights.account.validation;

public class CreatePasswordValidator implements Validator {

    @Override
    public boolean isValid(String s) {
        // Both bounds are inclusive, so "abcdefg1" (8 characters) passes; callers must pass a
        // non-null string.
        if (s.length() < 8 || s.length() > 15) {
            return false;
        }
        boolean containsNumber = false;
        boolean containsAlpha = false;
        // Other characters, such as symbols, are allowed but set neither flag.
        for (char c : s.toCharArray()) {
            if (Character.isDigit(c)) {
                containsNumber = true;
            } else if (Character.isLetter(c)) {
                containsAlpha = true;
            }
        }
        return (containsNumber && containsAlpha);
    }
}
