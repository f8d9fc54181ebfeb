/*
 * Robolectric tests send VIEW intents for smart links into the app. One checks that the package
 * manager resolves the link to SmartLinkRedirectActivity, which then opens CollectionsActivity for
 * the linked id and reports the click to a stub server. The other checks that a malformed link
 * shows the error message instead of navigating.
 */
package com.meldabex.insights.home.smartlink.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meldabex.insights.AppDriver;
import com.meldabex.insights.R;
import com.meldabex.insights.TaskStacks;
import com.meldabex.insights.home.CollectionsActivity;
import com.meldabex.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A smart link tapped in an e-mail opens the app on the screen it names, and the click is reported to the tracker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskStacks.class)
public class SmartLinkRedirectActivityTest {

    @Test
    public void collectionLinkIsTrackedAndOpensTheCollection() {
        // Listens on the settings port so the app's configured endpoints reach it; the finally
        // block stops it even when an assertion fails, freeing the port for later tests.
        StubServer server = StubServer.start(StubServer.settingsPort());
        try {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://links.newsapp.example/c?id=F90E0B78-DFCB-4818-BA0C-A8C38BD3E981&scid=spring-letter&rlid=link-42"));
            // Resolution goes through the package manager, so the test fails if the manifest stops
            // claiming this kind of URL.
            ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
            assertEquals(SmartLinkRedirectActivity.class.getName(), handler.activityInfo.name);
            // Makes the intent explicit so launch starts exactly the resolved activity.
            link.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);

            Activity screen = AppDriver.follow(AppDriver.launch(link), 20000);
            assertEquals(CollectionsActivity.class, screen.getClass());
            // The id query parameter has no braces, but the sectionID extra must hold it wrapped
            // in braces.
            assertEquals("{F90E0B78-DFCB-4818-BA0C-A8C38BD3E981}", screen.getIntent().getStringExtra("sectionID"));

            // The click report is sent asynchronously, so the test waits until exactly one click
            // has been recorded before reading its body.
            assertTrue(AppDriver.waitFor(() -> server.smartLinkClicks().size() == 1, 10000));
            JsonObject click = server.smartLinkClicks().get(0).getAsJsonObject("body");
            // scid and rlid from the URL reach the tracker as serviceCommunicationId and
            // recipientLinkId.
            assertEquals("spring-letter", click.get("serviceCommunicationId").getAsString());
            assertEquals("link-42", click.get("recipientLinkId").getAsString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aLinkWithAnUnencodedSpaceSaysItCannotBeOpened() {
        // The space in the scid value is left unencoded in the URL string.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.newsapp.example/c?id=F90E0B78-DFCB-4818-BA0C-A8C38BD3E981&scid=spring letter"));
        // Set explicitly because this test checks the activity's error handling, not how the link
        // resolves.
        link.setClass(RuntimeEnvironment.getApplication(), SmartLinkRedirectActivity.class);
        Activity screen = AppDriver.launch(link);
        assertEquals(screen.getString(R.string.smart_link_error), ((TextView) screen.findViewById(R.id.smart_link_message)).getText().toString());
    }
}
