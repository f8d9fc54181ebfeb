/*
 * Supplies the texts of a sign-up prompt as one detail object.
 */
package com.meldabex.insights.homenew.signup;

public interface SignUpJourneyRepository {
    SignUpJourneyDetail getJourneyDetail();
}
