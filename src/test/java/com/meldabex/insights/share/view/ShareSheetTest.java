/*
 * Checks the browser's share sheet against share apps registered with Robolectric's package
 * manager for plain-text send intents. The tests share state: install() counts apps before
 * openShareSheet() runs, openShareSheet() waits for that many rows and then fills apps and
 * metadata, and labels() and shareWith() read those fields, so the sheet must be open before
 * either. The tests check the order of the rows, the send intent each app gets, the short link the
 * fake server resolves, copying to the clipboard and the analytics log. The server also handles
 * shortening, so stopping it exercises the fallback to the long link.
 */
package com.meldabex.insights.share.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.meldabex.insights.AppDriver;
import com.meldabex.insights.R;
import com.meldabex.insights.ReturningUser;
import com.meldabex.insights.TaskStacks;
import com.meldabex.insights.browser.WebBrowser;
import com.meldabex.insights.browser.WebBrowserTest;
import com.meldabex.insights.toolbar.WebPageMetadata;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The browser's share button: the share sheet lists the phone's share apps and hands each its text. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskStacks.class)
public class ShareSheetTest {

    @Rule
    public final ReturningUser session = new ReturningUser();

    private WebBrowser browser;
    private RecyclerView apps;
    private WebPageMetadata metadata;
    /**
     * Number of apps registered; openShareSheet waits for exactly this many rows, so an install
     * after the sheet opens would not be counted.
     */
    private int installedApps;

    @Before
    public void openArticle() {
        // Registered before the article opens, so the apps are already there when the browser
        // starts.
        for (String[] app : new String[][] {{"com.google.android.gm", "Gmail"}, {"com.twitter.android", "X"}, {"com.linkedin.android", "LinkedIn"}}) {
            install(app[0], app[1]);
        }
        browser = WebBrowserTest.openArticleFromHome();
    }

    /** Puts a share app on the phone. */
    private void install(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".ShareActivity";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        // Registered for a send intent of type text/plain, so a query for plain-text share targets
        // returns this app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        installedApps++;
    }

    /** Taps share in the browser's toolbar and waits for the sheet to list the apps. */
    private DialogFragment openShareSheet() {
        // Invokes the options handler with the share menu item directly, rather than tapping the
        // toolbar.
        browser.onOptionsItemSelected(WebBrowserTest.item(browser, R.id.menu_share));
        assertTrue(AppDriver.waitFor(() -> browser.getSupportFragmentManager().findFragmentByTag("shareSheet") != null, 10000));
        DialogFragment sheet = (DialogFragment) browser.getSupportFragmentManager().findFragmentByTag("shareSheet");
        // Waits for both the view and the full row count, because the sheet can be attached before
        // its list is filled.
        assertTrue(AppDriver.waitFor(() -> sheet.getView() != null
                && ((RecyclerView) sheet.getView().findViewById(R.id.share_sheet_list)).getChildCount() == installedApps, 20000));
        apps = sheet.getView().findViewById(R.id.share_sheet_list);
        // Title, URL and description are taken from the sheet's own arguments, so expectations
        // match what the sheet was given.
        metadata = (WebPageMetadata) sheet.requireArguments().getSerializable("metadata");
        return sheet;
    }

    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < apps.getChildCount(); i++) {
            labels.add(((TextView) apps.getChildAt(i).findViewById(R.id.app_tv)).getText().toString());
        }
        return labels;
    }

    /** Taps the app in the sheet and returns what it was handed. */
    private Intent shareWith(String label) {
        apps.getChildAt(labels().indexOf(label)).performClick();
        // Takes the next activity started on the application, which is the intent from the tap
        // just made.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        return started;
    }

    @Test
    public void sheetListsTheAppsByRankAndHandsMailTheLongTextAndOthersTheShortLink() throws Exception {
        DialogFragment sheet = openShareSheet();
        String title = metadata.getTitle(), url = metadata.getUrl();
        // The install order is reversed here, so the order comes from the sheet's own ranking, not
        // from the package manager.
        assertEquals(List.of("LinkedIn", "X", "Gmail"), labels());

        Intent mail = shareWith("Gmail");
        assertEquals("com.google.android.gm", mail.getComponent().getPackageName());
        assertEquals("MeldaBex Insights: " + title, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith(title + "\n\n" + metadata.getDescription()));
        // The mail text carries a tracking suffix that differs from the one the other apps
        // receive.
        assertTrue(body, body.contains("Read more: " + url + "?cid=eml-app"));

        assertEquals(title + " " + url + "?cid=soc-app", shareWith("LinkedIn").getStringExtra(Intent.EXTRA_TEXT));

        String tweet = shareWith("X").getStringExtra(Intent.EXTRA_TEXT);
        assertFalse(tweet, tweet.contains(url));
        // The base URL is quoted so its dots are not regex wildcards; \S+ takes the rest of the
        // link up to the next space.
        Matcher shortLink = Pattern.compile(Pattern.quote(session.server.baseUrl() + "/s/") + "\\S+").matcher(tweet);
        assertTrue(tweet, tweet.startsWith(title) && shortLink.find());
        HttpURLConnection resolve = (HttpURLConnection) new URL(shortLink.group()).openConnection();
        // Without following redirects the 302 itself is read, so its Location header can be
        // checked against the long URL.
        resolve.setInstanceFollowRedirects(false);
        assertEquals(302, resolve.getResponseCode());
        assertEquals(url + "?cid=soc-app", resolve.getHeaderField("Location"));

        TextView header = sheet.getView().findViewById(R.id.header_app_content_tv);
        assertEquals(title + " " + url + "?cid=soc-app", header.getText().toString());
        ((android.view.View) header.getParent()).performClick();
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(header.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void anAppWhosePackageHasAPrefixIsTrackedUnderItsCategory() {
        // Added before the sheet opens, so installedApps already counts this app when the rows are
        // awaited.
        install("com.whatsapp", "WhatsApp");
        openShareSheet();
        shareWith("WhatsApp");
        // The share category is checked through the log line the tracking helper writes under its
        // class name.
        assertTrue(AppDriver.waitFor(() -> ShadowLog.getLogsForTag("com.meldabex.insights.analytics.TrackingHelper").stream()
                .anyMatch(l -> l.msg.equals("shareType : whatsapp")), 5000));
    }

    @Test
    public void shortLinkFallsBackToTheLongOneWhenShorteningFails() {
        // With the server stopped shortening fails, so this app gets the long URL with its social
        // suffix instead of a short link.
        session.server.stop();
        openShareSheet();
        String tweet = shareWith("X").getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(tweet, tweet.startsWith(metadata.getTitle()));
        assertTrue(tweet, tweet.endsWith(metadata.getUrl() + "?cid=soc-app"));
    }
}
