/*
 * Runs the first launch against a stub server started on the settings port: the on-boarding
 * screen, its next button to registration, and the registration skip button to home. The finally
 * block closes the app's activities and stops the server even when an assertion fails.
 */
package com.meldabex.insights.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.meldabex.insights.AppDriver;
import com.meldabex.insights.R;
import com.meldabex.insights.TaskStacks;
import com.meldabex.insights.account.AccountActivity;
import com.meldabex.insights.home.HomeActivity;
import com.meldabex.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** First run: the launcher shows the on-boarding, "next" leads to registration and "later" from there to home. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskStacks.class)
public class OnBoardingTest {

    @Test
    public void firstRunShowsOnBoardingThenRegistrationThenLaterGoesHome() {
        StubServer server = StubServer.start(StubServer.settingsPort());
        try {
            Activity screen = AppDriver.startApp(OnBoardingActivity.class);
            // The default is true, so reading false proves the on-boarding screen wrote the
            // first-run flag when it started.
            assertFalse(screen.getSharedPreferences("userFile", Context.MODE_PRIVATE).getBoolean("isFirstRun", true));

            screen.findViewById(R.id.onBoardingNextButton).performClick();
            Activity registration = AppDriver.follow(screen, 10000);
            assertEquals(AccountActivity.class, registration.getClass());
            assertTrue(AppDriver.visibleText(registration).contains(registration.getString(R.string.register_header_text)));

            // The registration screen's skip button is the "later" path that must land on
            // HomeActivity.
            registration.findViewById(R.id.regSkipButton).performClick();
            assertEquals(HomeActivity.class, AppDriver.follow(registration, 20000).getClass());
        } finally {
            AppDriver.closeAll();
            server.stop();
        }
    }
}
