/*
 * Shows a feedback screen that either sends a general contact message or writes to an article's
 * author, choosing theme and layout from a feature toggle. On first creation it reads article
 * details and the contact-author flag from the launching intent, titles the toolbar to match, and
 * hosts a form fragment that gets those values as arguments. When saved state exists it skips all
 * of this and leaves the fragment manager to restore the fragment already shown.
 */
package com.meldabex.insights.settingsui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.meldabex.ToggleManager;
import com.meldabex.insights.BaseActivity;
import com.meldabex.insights.R;

/**
 * Screen for sending feedback, either a general contact message or a message to the author of an article
 *
 */

public class ContactActivity extends BaseActivity {

    private String articleId;
    private String articleTitle;
    private String articleUrl;
    private boolean contactAuthor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate so the views inflated afterwards pick
        // it up.
        if (ToggleManager.getInstance().isEnabled("BottomNavigationToggle")) {
            setTheme(R.style.Theme_App_White);
        }
        super.onCreate(savedInstanceState);
        if (ToggleManager.getInstance().isEnabled("BottomNavigationToggle")) {
            setContentView(R.layout.activity_contact_new);
            // The new layout uses the inherited toolbar as its action bar.
            setSupportActionBar(toolbar);
        } else {
            setContentView(R.layout.activity_contact);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
        }
        Bundle extras = getIntent().getExtras();
        if (savedInstanceState == null) {
            if (extras == null) {
                getSupportActionBar().setTitle(getResources().getString(R.string.contact_mck_toolbar_text));
            } else {
                articleId = extras.getString("articleId");
                articleTitle = extras.getString("articleTitle");
                articleUrl = extras.getString("articleUrl");
                contactAuthor = extras.getBoolean("isContactAuthor");
            }
            // With no extras contactAuthor keeps its default false, so this branch again chooses
            // the general contact title.
            if (contactAuthor) {
                getSupportActionBar().setTitle(getResources().getString(R.string.contact_author_toolbar_text));
            } else {
                getSupportActionBar().setTitle(getResources().getString(R.string.contact_mck_toolbar_text));
            }
            Fragment fragment = new ContactFormFragment();
            Bundle arguments = new Bundle();
            // The flag is put only when true; a getBoolean lookup on the missing key returns
            // false.
            if (contactAuthor) {
                arguments.putBoolean("isContactAuthor", contactAuthor);
            }
            arguments.putString("articleId", articleId);
            arguments.putString("articleTitle", articleTitle);
            // The URL goes to the fragment under the key articleWebUrl, not the articleUrl key it
            // arrived under.
            arguments.putString("articleWebUrl", articleUrl);
            fragment.setArguments(arguments);
            // The fragContact tag lets the fragment be looked up later.
            getSupportFragmentManager().beginTransaction().replace(R.id.contact_content, fragment, "fragContact").commit();
        }
    }
}
