/*
 * Reuses MckDialog's layout and fields with type NONE and fills in the texts and both button
 * actions itself. Rating stores a flag in shared preferences and opens the Play Store page.
 * "Later" or cancelling sets two static skip flags instead.
 */
package com.meldabex.insights.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldabex.insights.R;
import com.meldabex.insights.home.HomeActivity;
import com.meldabex.insights.homenew.home.HomeFragment;

/**
 * Asks the user to rate the app. Rating it marks it done (rateAppCompleted); "later" skips it for this run.
 */
public class MckRateAppDialog extends MckDialog {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set after super.onCreate so it overrides any type passed in the arguments,
        // leaving the base branches inactive.
        dialogType = MckDialogType.NONE;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        titleText.setText(R.string.rate_app_title);
        messageText.setText(R.string.rate_app_msg);
        okButton.setText(R.string.rate_app_rate);
        laterButton.setText(R.string.later);
        okButton.setOnClickListener(view -> {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            getActivity().getSharedPreferences("meldabex_prefs", Context.MODE_PRIVATE).edit()
                    .putBoolean("rateAppCompleted", true).apply();
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
            dismiss();
        });
        laterButton.setOnClickListener(view -> {
            skipForNow();
            dismiss();
        });
        return v;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or an outside tap cancels the dialog, and that counts as "later" too. A cancel is
        // followed by a dismiss, where the base still notifies its listener.
        skipForNow();
    }

    private void skipForNow() {
        HomeActivity.setSkipRateDialog(true);
        HomeFragment.setRateDialogDismissed(true);
    }
}
