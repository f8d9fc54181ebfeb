/*
 * Routes taps on the sign-up screen to handlers looked up by view id, and loads the journey detail
 * from the repository into the view. Subclasses decide where sign-up navigates. Sign-in is opened
 * through the view and recorded as a login attempt.
 */
package com.meldabex.insights.homenew.signup;

import com.meldabex.insights.R;
import com.meldabex.insights.analytics.AnalyticsTracker;
import com.meldabex.insights.home.ResourceProvider;

import java.util.HashMap;
import java.util.Map;

public abstract class SignUpJourneyPresenter {

    protected ResourceProvider resourceProvider;
    protected AnalyticsTracker analytics;

    private interface ClickHandler {
        void handle();
    }

    /**
     * Keyed by view id and filled in the constructor with exactly two entries, the sign-up and
     * sign-in text views.
     */
    private Map<Integer, ClickHandler> clickHandlers;

    private SignUpJourneyRepository repository;
    private SignUpJourneyView view;

    public SignUpJourneyPresenter(SignUpJourneyRepository repository, SignUpJourneyView view, ResourceProvider resourceProvider, AnalyticsTracker analytics) {
        this.repository = repository;
        this.view = view;
        this.resourceProvider = resourceProvider;
        this.analytics = analytics;
        clickHandlers = new HashMap<>();
        clickHandlers.put(R.id.sign_up_tv, this::onSignUpClicked);
        clickHandlers.put(R.id.sign_in_description_tv, this::onSignInClicked);
    }

    public void onSignUpClicked() {
        view.hideSignUpPrompt();
        navigateToSignUp();
    }

    /**
     * Runs only after the prompt is hidden; each concrete presenter decides where sign-up leads.
     */
    protected abstract void navigateToSignUp();

    public void onSignInClicked() {
        view.openSignIn();
        analytics.trackLoginAttempt();
    }

    public void dispatchClick(int viewId) {
        ClickHandler handler = clickHandlers.get(viewId);
        // Ids with no registered handler are ignored without error.
        if (handler != null) {
            handler.handle();
        }
    }

    public void showDetail() {
        SignUpJourneyDetail journeyDetail = repository.getJourneyDetail();
        view.show(journeyDetail);
    }
}
