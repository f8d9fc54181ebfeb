/*
 * Shows a static sign-up promo that takes no data. Its only action is tapping the sign-up text,
 * which forwards to signUpPromoListener when one is set. bind and rebind just log.
 */
package com.meldabex.insights.home.adapter;

import android.view.View;
import android.widget.TextView;

import com.meldabex.insights.R;
import com.meldabex.insights.util.Log;

public class SignUpPromoTile extends HomeFeedTile {
    /**
     * Creates an instance of SignUpPromoTile object.
     *
     * @param rootView Root view of SignUpPromoTile.
     */
    public SignUpPromoTile(final View rootView) {
        super(rootView);
    }

    @Override
    public void initViews(final View v) {
        // Clears any click listener on the root so that only the sign-up text triggers an action.
        v.setOnClickListener(null);
        final TextView tv = v.findViewById(R.id.sign_up_tv);
        tv.setOnClickListener(clickedView -> {
            // Taps before the adapter supplies a listener are ignored rather than failing.
            if (signUpPromoListener != null) {
                signUpPromoListener.onSignUpPromoClick();
            }
        });
    }

    @Override
    public void bind(final TileDetail detail) {
        // The promo's TileDetail carries a null value, so there is nothing to bind.
        Log.debug("SignUpPromoTile", "Nothing to update on UI");
    }

    @Override
    public <T> void rebind(TileDetail<T> detail) {
        bind(detail);
    }
}
