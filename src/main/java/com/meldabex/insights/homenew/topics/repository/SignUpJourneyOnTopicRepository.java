/*
 * Builds the sign-up prompt for the topics screen. It reads five localized strings through the
 * injected ResourceProvider and puts them into a new SignUpJourneyDetail, which fulfils the
 * SignUpJourneyRepository contract.
 */
package com.meldabex.insights.homenew.topics.repository;

import com.meldabex.insights.R;
import com.meldabex.insights.home.ResourceProvider;
import com.meldabex.insights.homenew.signup.SignUpJourneyDetail;
import com.meldabex.insights.homenew.signup.SignUpJourneyRepository;

public class SignUpJourneyOnTopicRepository implements SignUpJourneyRepository {
    private ResourceProvider resourceProvider;

    public SignUpJourneyOnTopicRepository(ResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    @Override
    public SignUpJourneyDetail getJourneyDetail() {
        // A fresh detail object is built on every call, so callers never share one instance. The
        // sign-up button uses the general register string, while the other texts are
        // topic-specific.
        SignUpJourneyDetail detail = new SignUpJourneyDetail();

        detail.setHeadline(resourceProvider.getStringResource(R.string.topic_sign_up_headline));
        detail.setDescription(resourceProvider.getStringResource(R.string.topic_sign_up_description));
        detail.setSignUpText(resourceProvider.getStringResource(R.string.register));
        detail.setSignInPrefix(resourceProvider.getStringResource(R.string.topic_sign_in_description));
        detail.setSignInLink(resourceProvider.getStringResource(R.string.sign_in));

        return detail;
    }
}
