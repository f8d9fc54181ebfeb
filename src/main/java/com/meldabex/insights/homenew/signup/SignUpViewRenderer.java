/*
 * Binds a sign-up prompt to four text views found inside a container, and shows or hides the whole
 * container. The constructor looks up the views and asks for accessibility focus on the headline.
 * render fills the views from a SignUpJourneyDetail and styles the range that the detail reports
 * for the sign-in link. One click listener can serve both the sign-up view and the sign-in view.
 */
package com.meldabex.insights.homenew.signup;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.meldabex.insights.R;

public class SignUpViewRenderer {
    private View rootView;
    private TextView headlineView;
    private TextView descriptionView;
    private TextView signInView;
    private TextView signUpView;

    public SignUpViewRenderer(View containerView) {
        rootView = containerView;
        headlineView = containerView.findViewById(R.id.sign_up_headline_tv);
        descriptionView = containerView.findViewById(R.id.sign_up_description_tv);
        signInView = containerView.findViewById(R.id.sign_in_description_tv);
        signUpView = containerView.findViewById(R.id.sign_up_tv);
        // Must follow the lookups, because it sends the event through headlineView.
        sendAccessibilityFocus();
    }

    public void render(SignUpJourneyDetail journeyDetail) {
        // The container is made visible again here, which undoes an earlier hide.
        rootView.setVisibility(View.VISIBLE);

        String headline = journeyDetail.getHeadline();
        headlineView.setText(headline);

        String description = journeyDetail.getDescription();
        descriptionView.setText(description);

        String signUpText = journeyDetail.getSignUpText();
        signUpView.setText(signUpText);

        SpannableString signInText = new SpannableString(journeyDetail.getSignInText());
        // Start and end both come from the same joined string that is set below.
        // INCLUSIVE_EXCLUSIVE means text inserted at the span start takes the style, but text
        // inserted at its end does not.
        signInText.setSpan(new TextAppearanceSpan(rootView.getContext(), R.style.SignupJourney_signin_text), journeyDetail.getSpanStart(), journeyDetail.getSpanEnd(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        signInView.setText(signInText);

        // Android's link movement method handles touch and focus navigation over clickable spans
        // in the sign-in text.
        signInView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    public void setClickListener(View.OnClickListener listener) {
        signUpView.setOnClickListener(listener);
        // Both views get the same listener, so it has to tell them apart by the clicked view.
        signInView.setOnClickListener(listener);
    }

    public void sendAccessibilityFocus() {
        headlineView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }
}
