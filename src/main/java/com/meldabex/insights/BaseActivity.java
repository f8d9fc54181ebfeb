/*
 * Base activity that gives subclasses a main-thread Handler, the toolbar from their layout and
 * helpers that read launch extras. setContentView(int) looks up the toolbar right after inflating,
 * so a subclass can use the toolbar only after that call. The static getters resolve string
 * resources through the application context, so they work without an activity instance. The extra
 * readers take values from the saved-state bundle when there is one and otherwise fall back to the
 * intent.
 */
package com.meldabex.insights;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // Keys and endpoints the original build kept in a native library are settings (res/values/settings.xml).
    public static String getFeedConfigSecretKeyJNI() {
        return setting(R.string.feed_config_secret_key);
    }

    public static String getBrightCoveURLJNI() {
        return setting(R.string.brightcove_url);
    }

    public static String getBrightCovePolicyKeyJNI() {
        return setting(R.string.brightcove_policy_key);
    }

    public static String getBrightCoveAccountIDJNI() {
        return setting(R.string.brightcove_account_id);
    }

    public static String getSmartLinkAccessKeyJNI() {
        return setting(R.string.smart_link_access_key);
    }

    public static String getSmartLinkSignatureKeyJNI() {
        return setting(R.string.smart_link_signature_key);
    }

    private static String setting(int id) {
        return MeldaBexApp.getAppContext().getString(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Null when the layout has no view with the id toolbar.
        toolbar = findViewById(R.id.toolbar);
    }

    public Activity getActivity() {
        return this;
    }

    public MeldaBexApp getApp() {
        return (MeldaBexApp) getApplication();
    }

    public Handler getHandler() {
        return handler;
    }

    /** An extra from the saved state when there is one, else from the intent. */
    public String readStringExtra(String key, Bundle savedInstanceState, String defaultValue) {
        // A non-null saved state is used even when it lacks the key; the intent is then not
        // consulted, and the default is returned.
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        return extras != null ? extras.getString(key, defaultValue) : defaultValue;
    }

    public boolean readBooleanExtra(String key, Bundle savedInstanceState, boolean defaultValue) {
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        return extras != null ? extras.getBoolean(key, defaultValue) : defaultValue;
    }

    public int readIntExtra(String key, Bundle savedInstanceState, int defaultValue) {
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        return extras != null ? extras.getInt(key, defaultValue) : defaultValue;
    }
}
