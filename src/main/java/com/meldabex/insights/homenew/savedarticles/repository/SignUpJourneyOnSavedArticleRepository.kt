/*
 * Supplies the text for the sign-up prompt on the saved articles screen by filling a
 * SignUpJourneyDetail from string resources.
 */
package com.meldabex.insights.homenew.savedarticles.repository

import com.meldabex.insights.R
import com.meldabex.insights.home.ResourceProvider
import com.meldabex.insights.homenew.signup.SignUpJourneyDetail
import com.meldabex.insights.homenew.signup.SignUpJourneyRepository

class SignUpJourneyOnSavedArticleRepository(private val resourceProvider: ResourceProvider) : SignUpJourneyRepository {

    /**
     * Builds a new detail on each call. Only the headline uses a saved-articles string; the
     * description and sign-in prefix use topic strings, so edits to those resources also change
     * any other screen that reads them.
     */
    override fun getJourneyDetail(): SignUpJourneyDetail {
        val journeyDetail = SignUpJourneyDetail()
        journeyDetail.headline = resourceProvider.getStringResource(R.string.saved_articles_sign_up_headline)
        journeyDetail.description = resourceProvider.getStringResource(R.string.topic_sign_up_description)
        journeyDetail.signUpText = resourceProvider.getStringResource(R.string.register)
        journeyDetail.signInPrefix = resourceProvider.getStringResource(R.string.topic_sign_in_description)
        journeyDetail.signInLink = resourceProvider.getStringResource(R.string.sign_in)
        return journeyDetail
    }
}
