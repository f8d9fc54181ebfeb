/*
 * Sign-up journey presenter for the topics screen, whose navigateToSignUp override only records
 * two analytics events. The first is a sign-up CTA click labelled with the sign_up string, the
 * second a screen link for the topics register button. It does not call the parent method.
 */
package com.meldabex.insights.homenew.topics.presenter;

import com.meldabex.insights.R;
import com.meldabex.insights.analytics.AnalyticsTracker;
import com.meldabex.insights.home.ResourceProvider;
import com.meldabex.insights.homenew.signup.SignUpJourneyPresenter;
import com.meldabex.insights.homenew.signup.SignUpJourneyRepository;
import com.meldabex.insights.homenew.signup.SignUpJourneyView;

public class SignUpJourneyOnTopicPresenter extends SignUpJourneyPresenter {

    public SignUpJourneyOnTopicPresenter(SignUpJourneyRepository repository, SignUpJourneyView view, ResourceProvider resourceProvider, AnalyticsTracker analytics) {
        super(repository, view, resourceProvider, analytics);
    }

    @Override
    protected void navigateToSignUp() {
        analytics.trackSignUpCTAClick(resourceProvider.getStringResource(R.string.sign_up));
        analytics.trackScreenLinks("register_start>register>button>topics");
    }
}
