/*
 * Builds the settings list and wires each row to its action: some rows post NavEvent objects that
 * the hosting SettingsActivity routes, link rows go through SettingsPresenter, and the switches
 * write their state straight to Urban Airship or SharedPreferences. The presenter is created in
 * onCreate before any view exists, onCreateView finds the views and attaches the listeners, and
 * onResume reads the current user to set the signedOut flag and show or hide the account and topic
 * rows. The sign-in listener reads that flag, so its behaviour depends on the latest onResume.
 * Developer-only rows are wired only in the internal app when an Urban Airship channel ID exists.
 */
package com.meldabex.insights.settingsui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.meldabex.insights.BaseFragment;
import com.meldabex.insights.CustomBackStack;
import com.meldabex.insights.R;
import com.meldabex.insights.account.UserManager;
import com.meldabex.insights.analytics.TrackingHelper;
import com.meldabex.insights.browser.support.SupportPageBrowser;
import com.meldabex.insights.data.User;
import com.meldabex.insights.event.NavEvent;
import com.meldabex.insights.event.NavScreen;
import com.meldabex.insights.settingsui.presenter.SettingsPresenter;
import com.meldabex.insights.settingsui.view.SettingsView;
import com.meldabex.insights.ua.UATagsUtil;
import com.meldabex.insights.ui.MckDialog;
import com.meldabex.insights.ui.MckDialogType;
import com.meldabex.insights.util.Log;
import com.meldabex.insights.util.NetworkUtils;
import com.prateekj.snooper.AndroidSnooper;
import com.prateekj.snooper.networksnooper.model.HttpCall;
import com.urbanairship.UAirship;

import org.greenrobot.eventbus.EventBus;

public class SettingsFragment extends BaseFragment implements SettingsView {

    private static final String TAG = "SettingsFragment";
    /**
     * Refreshed in each onResume from UserManager; true means no user was returned, and
     * signInListener then opens sign-in instead of the sign-out dialog.
     */
    private boolean signedOut = false;
    /**
     * Created in onCreate; linkListener calls openLink on it, and the presenter reaches back to
     * this fragment through the SettingsView interface, which showUrl implements.
     */
    private SettingsPresenter presenter;
    private TextView signInOutView;
    private TextView editTopicsView;
    private TextView togglesView;

    private TextView contactView;
    private TextView editAccountView;
    private View accountSeparator;
    private View topicsSeparator;
    LinearLayout channelIdLayout;

    private View.OnClickListener registerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new TrackingHelper.trackSettingsUsage().execute("register");
            EventBus.getDefault().post(new NavEvent(NavScreen.REGISTER));
        }
    };

    //Click listener for Edit Topics clicks
    private View.OnClickListener editTopicsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new TrackingHelper.trackSettingsUsage().execute("Edit My Acme Insights");
            new TrackingHelper.trackInternalLinkClick().execute(editTopicsView.getText().toString());
            EventBus.getDefault().post(new NavEvent(NavScreen.TOPICS));
        }
    };

    /**
     * Applies the switch value to Urban Airship's user-notification setting at once, then records
     * the refinement event and a "Push Notifications" usage event.
     */
    CompoundButton.OnCheckedChangeListener pushSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String event;
            if (isChecked) {
                UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
                event = "enablePushNotifications";
            } else {
                UAirship.shared().getPushManager().setUserNotificationsEnabled(false);
                event = "disablePushNotifications";
            }
            new TrackingHelper.trackSettingsRefinement().execute(event);
            new TrackingHelper.trackSettingsUsage().execute("Push Notifications");
        }
    };

    private CompoundButton.OnCheckedChangeListener autoDownloadListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.debug(TAG, "Setting autodownload=" + isChecked);
            String event;
            if (isChecked) {
                event = "enableAutoDownloads";
            } else {
                event = "disableAutoDownloads";
            }
            new TrackingHelper.trackSettingsRefinement().execute(event);
            new TrackingHelper.trackSettingsUsage().execute("Automatic Downloads");
            // Stores the value under "settings_automatic_downloads" in
            // "mck_insights_shared_prefs"; commit() writes synchronously, and onCreateView reads
            // the same key with a default of true.
            getActivity().getSharedPreferences("mck_insights_shared_prefs", Context.MODE_PRIVATE)
                    .edit().putBoolean("settings_automatic_downloads", isChecked).commit();
        }
    };

    //Click listener for the contact item
    private View.OnClickListener contactListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without a network connection an error dialog is shown and no navigation event is
            // posted.
            if (!NetworkUtils.isNetworkAvailable(view.getContext())) {
                MckDialog.createWithResId(MckDialogType.ERROR,
                        R.string.dialog_error_contact_no_internet, false, false).show(getActivity().getSupportFragmentManager(),
                        "fragMckDialog");
            } else {
                EventBus.getDefault().post(new NavEvent(NavScreen.CONTACT_MCK));
            }
        }
    };

    private View.OnClickListener togglesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventBus.getDefault().post(new NavEvent(NavScreen.TOGGLES));
        }
    };

    //Click listener for About,Privacy policy and Terms of use click
    private View.OnClickListener linkListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The row's tag carries the link key, so every row using this listener must have a tag
            // set or toString() fails on null.
            String tag = view.getTag().toString();
            // Only the tracking label is normalised: a tag equal to the terms-of-use string,
            // ignoring case, is reported as "Terms of Use", while the raw tag still goes to
            // trackInternalLinkClick and openLink.
            if (tag.equalsIgnoreCase(getResources().getString(R.string.prefs_terms_of_use))) {
                tag = "Terms of Use";
            }
            new TrackingHelper.trackSettingsUsage().execute(tag);
            new TrackingHelper.trackInternalLinkClick().execute(view.getTag().toString());
            presenter.openLink(view.getTag().toString());
        }
    };

    //Click listener for SignIn/SignOut clicks
    private View.OnClickListener signInListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // There are three outcomes: offline shows the error dialog, signed out posts SIGN_IN,
            // and signed in shows the sign-out dialog while using the row's current text, "sign
            // out", as the tracking label.
            if (!NetworkUtils.isNetworkAvailable(view.getContext())) {
                MckDialog.createWithResId(MckDialogType.ERROR, R.string.dialog_error_contact_no_internet,
                        false, false).show(getActivity().getSupportFragmentManager(),
                        "fragMckDialog");
            } else if (signedOut) {
                new TrackingHelper.trackSettingsUsage().execute("register_login");
                new TrackingHelper.trackLoginAttempt().execute();
                EventBus.getDefault().post(new NavEvent(NavScreen.SIGN_IN));
            } else {
                new TrackingHelper.trackInternalLinkClick().execute(signInOutView.getText().toString());
                new TrackingHelper.trackSettingsUsage().execute(signInOutView.getText().toString());
                MckDialog.createDialog(MckDialogType.SIGN_OUT).show(
                        getActivity().getSupportFragmentManager(), "signOutDialog");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        new TrackingHelper.trackSettingsAccess().execute();
        rootView = inflater.inflate(R.layout.frag_settings, container, false);
        // The returned user is not kept here; onResume fetches it again to set signedOut.
        UserManager.getInstance().getUser(getActivity());

        View aboutSection = rootView.findViewById(R.id.view_settings_item_about);
        View privacyPolicySection = rootView.findViewById(R.id.view_settings_item_privacy_policy);
        View termsOfUseSection = rootView.findViewById(R.id.view_settings_item_termsofuse);
        View accessibility = rootView.findViewById(R.id.view_settings_item_accessibility);
        accessibility.setOnClickListener(linkListener);

        aboutSection.setOnClickListener(linkListener);
        privacyPolicySection.setOnClickListener(linkListener);
        termsOfUseSection.setOnClickListener(linkListener);

        Switch automaticDownloads = (Switch) rootView.findViewById(R.id.switch_automatic_downloads);
        boolean downloadSetting = getActivity().getSharedPreferences("mck_insights_shared_prefs", Context.MODE_PRIVATE)
                .getBoolean("settings_automatic_downloads", true);
        // The stored value is applied before the listener is attached, so restoring the saved
        // state does not fire tracking or write the preference back.
        automaticDownloads.setChecked(downloadSetting);
        automaticDownloads.setOnCheckedChangeListener(autoDownloadListener);

        //Push switch handler
        Switch pushSwitch = (Switch) rootView.findViewById(R.id.settings_push_switch);
        boolean value = UAirship.shared().getPushManager().getUserNotificationsEnabled();
        // As with automatic downloads, setChecked runs before the listener is attached, so showing
        // the current Urban Airship value does not send an enable or disable event.
        pushSwitch.setChecked(value);
        pushSwitch.setOnCheckedChangeListener(pushSwitchListener);

        signInOutView = (TextView) rootView.findViewById(R.id.view_settings_sign_in_out);
        signInOutView.setOnClickListener(signInListener);

        editAccountView = (TextView) rootView.findViewById(R.id.settings_edit_account);
        editAccountView.setOnClickListener(registerListener);
        accountSeparator = rootView.findViewById(R.id.settings_edit_account_separator);

        editTopicsView = (TextView) rootView.findViewById(R.id.settings_edit_topics);
        editTopicsView.setOnClickListener(editTopicsListener);
        topicsSeparator = rootView.findViewById(R.id.settings_edit_topic_separator);

        contactView = (TextView) rootView.findViewById(R.id.view_settings_item_contact_meldaBex);
        contactView.setOnClickListener(contactListener);

        channelIdLayout = (LinearLayout) rootView.findViewById(R.id.viewgroup_ua_channel_id);
        // The channel ID may be null, and in that case the developer rows below are hidden even in
        // the internal app.
        String channelId = UAirship.shared().getChannel().getId();
        Log.debug(TAG, "Channel ID: "+channelId);

        // The cast requires this fragment to be hosted by SettingsActivity. Only this branch wires
        // the toggles, network, device ID and reset rows; otherwise the whole channel-ID group is
        // hidden with GONE.
        if (((SettingsActivity) getActivity()).getApp().isInternalApp() && null != channelId) {
            togglesView = (TextView) rootView.findViewById(R.id.view_settings_item_toggles);
            togglesView.setOnClickListener(togglesListener);
            TextView networkActivitiesView = (TextView) rootView.findViewById(R.id.view_settings_item_network_activities);
            networkActivitiesView.setOnClickListener(view -> {
                AndroidSnooper.Companion.getInstance().onShake();
                showRecordedCalls();
            });

            TextView deviceIdView = (TextView) rootView.findViewById(R.id.view_settings_item_device_id);
            deviceIdView.setOnClickListener(view -> CustomBackStack.getInstance().startActivityWithParentStack(DeviceIDActivity.class, null, getContext()));

            TextView resetView = (TextView) rootView.findViewById(R.id.view_settings_item_reset_app);
            resetView.setOnClickListener(view -> CustomBackStack.getInstance().startActivityWithParentStack(ResetActivity.class, null, getContext()));

            TextView channelView = (TextView) rootView.findViewById(R.id.textview_ua_channel_id);
            channelView.setText(channelId);

            TextView rateSession = (TextView) rootView.findViewById(R.id.textrate_session_number);
            SharedPreferences prefs = getContext().getSharedPreferences(
                    "meldabex_prefs", Context.MODE_PRIVATE);
            // Reads the session counter from "meldabex_prefs" with a default of 0, so a fresh
            // install shows the rate-app label followed by " 0".
            int numberOfSessions = prefs.getInt("rateAppSession", 0);
            rateSession.setText(getResources().getString(R.string.rate_app_settings) + " " + numberOfSessions);

            TextView appBuildNumber = (TextView) rootView.findViewById((R.id.app_build_number));
            appBuildNumber.setText(getString(R.string.app_build_number, 4000349));
        } else {
            channelIdLayout.setVisibility(View.GONE);
        }

        //Set the Version Information
        TextView versionName = (TextView) rootView.findViewById(R.id.textview_settings_build_info);
        PackageManager manager = getActivity().getPackageManager();
        PackageInfo info = null;
        try {
            // Flags 0 request only the basic package information, which is enough for versionName.
            info = manager.getPackageInfo(
                    getActivity().getPackageName(), 0);
            versionName.setText(getResources().getString(R.string.prefs_build_info, info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version line is left blank rather than failing the
            // view creation.
            versionName.setText("");
            Log.error(TAG, "Can't find package name.");
            Log.error(TAG, e.getLocalizedMessage());
        }

        return rootView;
    }

    // The Snooper stand-in only logs on onShake(): its recorded calls are listed in a dialog
    private void showRecordedCalls() {
        // Each recorded call's toString() takes one line; when nothing was recorded the builder
        // stays empty and the dialog shows the empty-state string instead.
        StringBuilder calls = new StringBuilder();
        for (HttpCall call : AndroidSnooper.Companion.getInstance().getRecordedCalls()) {
            calls.append(call.toString()).append('\n');
        }
        new AlertDialog.Builder(getActivity()).setTitle(R.string.settings_network_activities)
                .setMessage(calls.length() > 0 ? calls.toString() : getString(R.string.settings_network_activities_empty))
                .setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public void showUrl(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        CustomBackStack.getInstance().startActivityWithParentStack(SupportPageBrowser.class, args, getActivity());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SettingsPresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checking the user again on each resume lets the rows update after returning from sign-in
        // or sign-out. Both branches set every account and topic view, so the visibility from the
        // previous state is always overwritten.
        User user = UserManager.getInstance().getUser(getActivity());
        signedOut = null == user;

        if (signedOut) {
            signInOutView.setText(R.string.settings_signIn_text);
            editAccountView.setVisibility(View.GONE);
            accountSeparator.setVisibility(View.GONE);
            editTopicsView.setVisibility(View.GONE);
            topicsSeparator.setVisibility(View.GONE);


        } else {
            signInOutView.setText(R.string.sign_out_text);
            editTopicsView.setVisibility(View.VISIBLE);
            topicsSeparator.setVisibility(View.VISIBLE);
            editAccountView.setVisibility(View.VISIBLE);
            accountSeparator.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Adds the Urban Airship tag each time the fragment becomes visible.
        UATagsUtil.addTag("SETTINGS_PAGE");
    }

    @Override
    protected void releaseViews() {
        // Clears only rootView; the other view fields stay assigned until onCreateView replaces
        // them.
        rootView = null;
    }
}
