/*
 * Checks that the app's crash-reporting calls reach Crittercism's records. Opening an unrecognised
 * smart link must leave a breadcrumb named after the link in the recorder. A handled exception
 * logged through CrashAnalytics must be written to the crashes event store in the app's files and
 * be read back with its class name, message and a stack trace from this test.
 */
package com.meldabex.insights.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.crittercism.app.Crittercism;
import com.crittercism.internal.BreadcrumbEvent;
import com.crittercism.internal.CrashEvent;
import com.crittercism.internal.Event;
import com.crittercism.internal.EventStore;
import com.meldabex.insights.AppDriver;
import com.meldabex.insights.TaskStacks;
import com.meldabex.insights.home.smartlink.view.SmartLinkRedirectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/** The app's breadcrumbs and handled exceptions reach Crittercism's event stores on disk. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskStacks.class)
public class CrashReportingTest {

    @Test
    public void anUnknownSmartLinkLeavesABreadcrumb() {
        // The URL is both the link sent to the activity and the tail of the expected breadcrumb
        // name, "detectRedirectedLinks URL - " followed by the link.
        String url = "https://links.newsapp.example/c?id=unknown-link";
        // An ACTION_VIEW intent carries the link as its data and is sent explicitly to
        // SmartLinkRedirectActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(RuntimeEnvironment.getApplication(), SmartLinkRedirectActivity.class);
        AppDriver.launch(link);
        // Polls for up to 10 s. The cast assumes the breadcrumbs store holds only BreadcrumbEvent
        // instances.
        assertTrue(AppDriver.waitFor(() -> Crittercism.recorder().breadcrumbs.getEvents().stream()
                .anyMatch(e -> ("detectRedirectedLinks URL - " + url).equals(((BreadcrumbEvent) e).name)), 10000));
    }

    @Test
    public void aHandledExceptionIsStoredAsACrashEventAndReadBack() {
        // The store is read right after this call with no wait, so the test depends on
        // logException writing the event before it returns.
        new CrashAnalytics().logException(new IllegalStateException("Migration to Jwt failed"));

        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "com.crittercism/crashes");
        // A fresh EventStore with the crash codec decodes the files in the directory, so the check
        // reads what is on disk rather than what is in memory.
        List<Event> stored = new EventStore(dir, new CrashEvent.CrashEventCodec()).getEvents();
        // The last stored event is taken as this test's crash; older events in the directory are
        // ignored.
        CrashEvent crash = (CrashEvent) stored.get(stored.size() - 1);
        assertEquals("java.lang.IllegalStateException", crash.name);
        assertEquals("Migration to Jwt failed", crash.reason);
        // The exception was created inside this class, so its stack trace names the test.
        assertTrue(crash.stacktraceStr.contains("CrashReportingTest"));
    }
}
