/*
 * Holds the texts of a sign-up prompt and derives the joined sign-in line, plus the character
 * range of its trailing link, so a renderer can style only the link part.
 */
package com.meldabex.insights.homenew.signup;

public class SignUpJourneyDetail {
    private String headline;
    private String description;
    private String signUpText;
    private String signInPrefix;
    private String signInLink;

    public String getSignInLink() {
        return signInLink;
    }

    public void setSignInLink(String signInLink) {
        this.signInLink = signInLink;
    }

    public void setSignInPrefix(String signInPrefix) {
        this.signInPrefix = signInPrefix;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setSignUpText(String signUpText) {
        this.signUpText = signUpText;
    }

    public String getSignUpText() {
        return signUpText;
    }

    /**
     * Joins the prefix and link with two spaces, e.g. prefix "New?" and link "Sign in" give "New?
     * Sign in", 13 characters long.
     */
    public String getSignInText() {
        return getSignInPrefix() + "  " + getSignInLink();
    }

    public int getSpanEnd() {
        return getSignInText().length();
    }

    // The styled span covers the trailing sign-in link.
    public int getSpanStart() {
        // Requires signInLink to be set, since its length is taken; with the example above, start
        // is 13 - 7 = 6, the index of "S", and getSpanEnd returns 13.
        return getSignInText().length() - getSignInLink().length();
    }

    public String getSignInPrefix() {
        return signInPrefix;
    }
}
