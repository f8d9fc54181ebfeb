/*
 * Specializes the shared sign-up journey presenter for the reading list screen, so that a sign-up
 * tap records analytics events.
 */
package com.meldabex.insights.homenew.savedarticles.presenter

import com.meldabex.insights.R
import com.meldabex.insights.analytics.AnalyticsTracker
import com.meldabex.insights.home.ResourceProvider
import com.meldabex.insights.homenew.signup.SignUpJourneyPresenter
import com.meldabex.insights.homenew.signup.SignUpJourneyRepository
import com.meldabex.insights.homenew.signup.SignUpJourneyView

class SignUpJourneyOnSavedArticlePresenter(repository: SignUpJourneyRepository,
                                           view: SignUpJourneyView,
                                           resourceProvider: ResourceProvider,
                                           analyticsTracker: AnalyticsTracker) : SignUpJourneyPresenter(repository, view, resourceProvider, analyticsTracker) {
    /**
     * Overrides the inherited handler without calling the parent implementation, so this screen's
     * sign-up tap records a click event and a screen-link event.
     */
    override fun navigateToSignUp() {
        analytics.trackSignUpCTAClick(resourceProvider.getStringResource(R.string.sign_up))
        // The fixed link path ends in reading_list, which ties the event to this screen.
        analytics.trackScreenLinks("register_start>register>button>reading_list")
    }
}
