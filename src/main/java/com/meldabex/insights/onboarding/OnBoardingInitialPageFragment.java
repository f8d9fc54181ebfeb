/*
 * Shows the first on-boarding page and records that the app is past its first run. Its next button
 * posts a REGISTER NavEvent on the default EventBus, which OnBoardingActivity turns into a start
 * of the account screen. Each onStart writes isFirstRun as false into the private userFile
 * preferences.
 */
package com.meldabex.insights.onboarding;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldabex.insights.BaseFragment;
import com.meldabex.insights.R;
import com.meldabex.insights.event.NavEvent;
import com.meldabex.insights.event.NavScreen;

import org.greenrobot.eventbus.EventBus;

/**
 * The initial on-boarding page, whose next button leads to registration.
 */

public class OnBoardingInitialPageFragment extends BaseFragment {

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Posted rather than called directly, so it is handled only if a subscriber such as
            // OnBoardingActivity is registered at that moment.
            EventBus.getDefault().post(new NavEvent(NavScreen.REGISTER));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_on_boarding_initial_page, container, false);

        View nextButton = rootView.findViewById(R.id.onBoardingNextButton);
        nextButton.setOnClickListener(clickListener);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // getActivity() can be null when the fragment is detached, in which case the flag is not
        // written on this start.
        if (getActivity() != null) {
            SharedPreferences.Editor editor = getActivity()
                    .getSharedPreferences("userFile", Context.MODE_PRIVATE)
                    .edit();
            editor.putBoolean("isFirstRun", false);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so onStart is not blocked.
            editor.apply();
        }
    }

    @Override
    protected void releaseViews() {

    }
}
