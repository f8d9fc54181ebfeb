/*
 * One Robolectric test on HomeContainerActivity with BottomNavigationToggle on checks the profile
 * icon's content description. It then checks that the search icon starts SearchActivity and the
 * profile icon starts SettingsActivity.
 */
package com.meldabex.insights.homenew.toolbar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.meldabex.insights.AppDriver;
import com.meldabex.insights.R;
import com.meldabex.insights.ReturningUser;
import com.meldabex.insights.TaskStacks;
import com.meldabex.insights.homenew.homecontainer.HomeContainerActivity;
import com.meldabex.insights.search.SearchActivity;
import com.meldabex.insights.settingsui.SettingsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The bottom-navigation home's toolbar: search and profile. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskStacks.class)
public class HomeToolbarTest {

    @Rule
    public final ReturningUser session = new ReturningUser();

    @Before
    public void returningUserWithBottomNavigation() {
        // Runs before the app starts, so HomeContainerActivity gets the bottom-navigation toolbar.
        session.server.setToggle("BottomNavigationToggle", true);
    }

    @Test
    public void searchOpensSearchAndProfileOpensSettings() {
        Activity home = AppDriver.startApp(HomeContainerActivity.class);
        // The profile icon's content description is the overflow-icon description string.
        assertEquals(home.getString(R.string.overflow_icon_description), home.findViewById(R.id.profile_iv).getContentDescription());

        home.findViewById(R.id.search_iv).performClick();
        // follow waits up to 20 seconds for the activity started from home after the search tap.
        assertEquals(SearchActivity.class, AppDriver.follow(home, 20000).getClass());
        // The second tap is again on home, and follow returns the activity this tap started, not
        // the search screen from before.
        home.findViewById(R.id.profile_iv).performClick();
        assertEquals(SettingsActivity.class, AppDriver.follow(home, 20000).getClass());
    }
}
