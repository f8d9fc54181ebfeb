/*
 * Screen operations the sign-up journey presenter drives: show detail, open sign-in, hide prompt.
 */
package com.meldabex.insights.homenew.signup;

public interface SignUpJourneyView {
    void show(SignUpJourneyDetail journeyDetail);
    void openSignIn();
    void hideSignUpPrompt();
}
