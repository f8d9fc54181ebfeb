/*
 * Sends app analytics to the Adobe Mobile SDK from background work. Each nested AsyncTask (or, for
 * trackEvent, a Thread) refreshes the shared static trackingData map, clones it, adds
 * event-specific keys to the clone and sends it with Analytics.trackAction or trackState. Screen
 * trackers also move currentPage into previousPage in the shared map, and action trackers copy
 * currentPage into eventPageName, so page context flows from screen views into later events.
 * configureAppMeasurement seeds the map with device, network and visitor identifiers, the setters
 * store job title, PSID and client status for all later events, and the media classes drive Adobe
 * Media sessions opened, played, stopped and ended by name.
 */
package com.meldabex.insights.analytics;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.provider.Settings;

import androidx.annotation.VisibleForTesting;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Media;
import com.adobe.mobile.MediaSettings;
import com.adobe.mobile.Visitor;
import com.meldabex.insights.tools.StringUtils;
import com.meldabex.insights.util.Log;
import com.meldabex.insights.util.NetworkUtils;
import com.urbanairship.UAirship;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Holds only static state and helpers. Nested trackers declared static are created with new
 * TrackingHelper.x(); those declared without static are inner classes, so each needs an enclosing
 * TrackingHelper instance, as in helper.new trackCarouselClick(), before execute can be called.
 */
public class TrackingHelper {

    /**
     * Shared attributes copied into every event. Each tracker writes into this one map from its
     * own background thread, then sends a shallow clone, so per-event keys stay on the clone while
     * identifiers, page names and defaults persist here. Values may be null; previousPage, for
     * example, holds null when it is copied before any page was tracked.
     */
    private static HashMap<String, Object> trackingData = new HashMap<String, Object>();
    /**
     * Either "portrait" or "landscape". Only changeOrientation assigns it, and populateDefaults
     * copies it into deviceOrientation on every call, so it is the source of truth for that key.
     */
    private static String currentOrientation = "portrait";
    /**
     * Gate for logDebug. It is a boxed Boolean that is unboxed on each check, so setting it to
     * null would make every logDebug call throw NullPointerException.
     */
    private static Boolean loggingEnabled = true;
    /**
     * Tag passed to Log for every entry and error line written by this helper and its nested
     * trackers.
     */
    private final static String strLoggerLabel = "com.meldabex.insights.analytics.TrackingHelper";


    /**
     * Set up AppMeasurement (ADB)
     */
    public static class configureAppMeasurement extends AsyncTask<ConfigWrapper, Void, Void> {
        /**
         * Expects at least one ConfigWrapper and reads only the first: its activity supplies the
         * context for the network check and ANDROID_ID, and its label is stored as ipAddress. The
         * four identifiers written below stay in the shared map, so every later event carries them
         * until they are overwritten. getNetworkStatus runs only here, so connectionStatus
         * reflects the state at configuration time, not at each later event.
         */
        @Override
        protected Void doInBackground(ConfigWrapper... configWrappers) {
            Log.debug(strLoggerLabel, "configureAppMeasurement()");

            Activity context = configWrappers[0].activity;
            String ipAddress = configWrappers[0].label;

            // Get marketing ID
            String strMarketingID = Visitor.getMarketingCloudId();

            // Get connection type
            String strConnectionStatus = TrackingHelper.getNetworkStatus(context.getApplicationContext());

            // Get device ID
            String strDeviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);


            // Add values to the trackingData map
            TrackingHelper.trackingData.put("marketingID", strMarketingID);
            TrackingHelper.trackingData.put("ipAddress", ipAddress);
            TrackingHelper.trackingData.put("connectionStatus", strConnectionStatus);
            TrackingHelper.trackingData.put("deviceId", strDeviceId);

            // Adds timePart, dayPart, timestamp and deviceOrientation after the identifiers, so
            // the app-open event below carries both sets of keys.
            TrackingHelper.populateDefaults();

            // Cloned after every write above, so event13 sees marketingID, ipAddress,
            // connectionStatus, deviceId and the defaults. HashMap.clone is shallow, but all
            // values stored here are strings.
            HashMap<String, Object> event13 = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            Analytics.trackAction("event13", event13);
            TrackingHelper.logDebug("Tracking Helper : Track App Open");

            // Pass the marketing ID to Urban Airship as AA_visitorID
            UAirship.shared().getAnalytics().editAssociatedIdentifiers().addIdentifier("AA_visitorID", strMarketingID).apply();

            // Before returning, the marketing cloud ID is also attached to the Urban Airship
            // analytics identifiers under AA_visitorID, which links the two systems to the same
            // visitor.
            return null;
        }
    }


    /**
     * Track a screen view with the provided page name and channel
     */
    public static class track extends AsyncTask<String, Void, Void> {
        /**
         * Records a screen view. params[0] is the page name and params[1] the channel. Values past
         * the second are ignored, so the three-value call made by trackReadingListWithTemplateName
         * uses only the first two.
         */
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "track()");

            String pageName = params[0];
            String channel = params[1];

            // Runs before currentPage is overwritten, so the old page becomes previousPage. On the
            // very first tracker call the map is still empty and the key is not written. If only
            // action trackers have run so far, currentPage is absent and previousPage is set to
            // null.
            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("previousPage", TrackingHelper.trackingData.get("currentPage"));
            }

            // Called after the emptiness check. Called before it, populateDefaults would always
            // make the map non-empty, and previousPage would be written even on the very first
            // call.
            TrackingHelper.populateDefaults();

            // Both keys stay in the shared map: currentPage becomes the next previousPage and is
            // copied into eventPageName by the action trackers, so this line sets the page context
            // for every event that follows.
            TrackingHelper.trackingData.put("currentPage", pageName);
            TrackingHelper.trackingData.put("eventPageName", pageName);

            // screenView and channel go only on the clone, so they never leak into later action
            // events built from the shared map.
            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("screenView", "yes");
            newData.put("channel", channel);

            newData.put("tracking-helper", "07/06/2020");

            // trackState logs a page view named by pageName, which is different from the named
            // actions sent by trackAction in the other trackers.
            Analytics.trackState(pageName, newData);
            TrackingHelper.logDebug("Tracking Helper : Track");
            TrackingHelper.logDebug("pageName : " + pageName);
            TrackingHelper.logDebug("channel : " + channel);


            return null;

        }
    }


    /**
     * Track a category screen view with the provided category name
     */
    public static class trackCategoryScreen extends AsyncTask<String, Void, Void> {
        /**
         * Same page bookkeeping as track, but with the page name prefixed. For example,
         * categoryName "Energy" gives a currentPage, an eventPageName and a state name of
         * "category:Energy". categoryName is added to the clone; unlike track, no channel or
         * screenView key is set.
         */
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackCategoryScreen()");

            String categoryName = params[0];

            // The old page moves into previousPage before the category page replaces it. This is
            // skipped only while the map is still empty.
            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("previousPage", TrackingHelper.trackingData.get("currentPage"));
            }

            TrackingHelper.populateDefaults();

            TrackingHelper.trackingData.put("currentPage", "category:" + categoryName);
            TrackingHelper.trackingData.put("eventPageName", "category:" + categoryName);

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("categoryName", categoryName);

            Analytics.trackState("category:" + categoryName, newData);
            TrackingHelper.logDebug("Tracking Helper : Track Category Screen");
            TrackingHelper.logDebug("categoryName : " + categoryName);


            return null;
        }
    }


    /**
     * Sends one generic event75 action carrying eventCategory, eventAction and eventLabel. Each
     * instance is a Thread and, as with any Thread, can be started only once; a second startEvent
     * on the same instance throws IllegalThreadStateException. Every caller in this class creates
     * a fresh instance per event.
     */
    public static class trackEvent extends Thread {
        /**
         * Set by startEvent before the thread starts. run reads indexes 0 to 2, so fewer than
         * three values causes an ArrayIndexOutOfBoundsException on the new thread, and no event is
         * sent.
         */
        private String[] eventParams;

        @Override
        public void run() {
            Log.debug(strLoggerLabel, "trackEvent()");

            String eventCategory = eventParams[0];
            String eventAction = eventParams[1];
            String eventLabel = eventParams[2];

            // populateDefaults runs first, so the map is non-empty at the check below and
            // eventPageName is always replaced with currentPage. That value is null until some
            // screen tracker has set a page.
            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            // Category, action and label live only on the clone. The shared map never holds them,
            // so they cannot leak into the next event.
            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("eventCategory", eventCategory);
            newData.put("eventAction", eventAction);
            newData.put("eventLabel", eventLabel);

            // Every tracker built on trackEvent shares this one action name and differs only in
            // the three keys. trackDeepLink sends the same action name directly, with the same
            // category and action keys.
            Analytics.trackAction("event75", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Event");
            TrackingHelper.logDebug("eventCategory : " + eventCategory);
            TrackingHelper.logDebug("eventAction : " + eventAction);
            TrackingHelper.logDebug("eventLabel : " + eventLabel);


        }

        /**
         * Stores the values and then starts the thread, so run executes on a new thread and the
         * caller returns at once. Because the field is written before start, run is guaranteed to
         * see it.
         */
        public void startEvent(String... eventParams) {
            this.eventParams = eventParams;
            this.start();
        }
    }

    /**
     * Used only to launch a trackEvent with category "sign-up cta", action "clicked" and params[0]
     * as the label. The AsyncTask thread finishes right after starting that extra thread.
     */
    public static class trackSignUpCTAClick extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackSignUpCTAClick()");

            String eventLabel = params[0];

            // Defaults are written here and again inside trackEvent.run. The timestamp that is
            // sent is therefore the later of the two.
            TrackingHelper.populateDefaults();

            trackEvent trackEvent = new trackEvent();
            trackEvent.startEvent("sign-up cta", "clicked", eventLabel);


            // These log lines are written right after the thread starts, so they can appear before
            // the event is actually sent.
            TrackingHelper.logDebug("Tracking Helper : Track Sign Up CTA Click");
            TrackingHelper.logDebug("eventLabel : " + eventLabel);


            return null;
        }
    }

    /**
     * params[0] is the link. It appears in the Log.debug entry line and is also sent as the label
     * under "internal links"/"clicked".
     */
    public static class trackInternalLinkClick extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String internalLink = params[0];

            Log.debug(strLoggerLabel, "trackInternalLinkClick() - " + internalLink);

            TrackingHelper.populateDefaults();
            trackEvent trackEvent = new trackEvent();
            trackEvent.startEvent("internal links", "clicked", internalLink);

            TrackingHelper.logDebug("Tracking Helper : Track Internal Link Click");
            TrackingHelper.logDebug("eventLabel : " + internalLink);


            return null;
        }
    }

    /**
     * params[0] is the accessibility action that was used. It becomes the label under category
     * "accessibility feature" with action "activated".
     */
    public static class trackAccessibilityUsage extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackAccessibilityUsage()");

            String accessibilityAction = params[0];

            TrackingHelper.populateDefaults();

            trackEvent trackEvent = new trackEvent();
            trackEvent.startEvent("accessibility feature", "activated", accessibilityAction);

            TrackingHelper.logDebug("Tracking Helper : Track Accessibility Feature Usage");
            TrackingHelper.logDebug("eventLabel : " + accessibilityAction);


            return null;
        }
    }

    /**
     * params[0] is where the on-boarding button was clicked, sent as the label under "on-boarding
     * cta"/"clicked". This tracker writes no logDebug lines, so only the Log.debug entry shows in
     * logs.
     */
    public static class trackOnboardingCTA extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackOnboardingCTA()");

            String onboardingCTAClickLocation = params[0];

            TrackingHelper.populateDefaults();

            trackEvent trackEvent = new trackEvent();
            trackEvent.startEvent("on-boarding cta", "clicked", onboardingCTAClickLocation);

            return null;
        }
    }

    /**
     * params[0] names where the password reset was started. It becomes the label under "reset
     * password"/"clicked".
     */
    public static class trackPasswordReset extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackPasswordReset()");

            String passwordResetSource = params[0];

            TrackingHelper.populateDefaults();

            trackEvent trackEvent = new trackEvent();
            trackEvent.startEvent("reset password", "clicked", passwordResetSource);

            TrackingHelper.logDebug("Tracking Helper : Track Reset Password");
            TrackingHelper.logDebug("eventLabel : " + passwordResetSource);


            return null;
        }
    }

    /**
     * The displayed error text in params[0] is written into the Log.debug entry line and is also
     * sent as the label under "error message"/"displayed".
     */
    public static class trackErrorMessage extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String errorMessage = params[0];

            Log.debug(strLoggerLabel, "trackErrorMessage() - " + errorMessage);

            TrackingHelper.populateDefaults();

            trackEvent trackEvent = new trackEvent();
            trackEvent.startEvent("error message", "displayed", errorMessage);

            TrackingHelper.logDebug("Tracking Helper : Track Error Message");
            TrackingHelper.logDebug("eventLabel : " + errorMessage);


            return null;
        }
    }

    /**
     * params[0] is the link name, sent as the label of a "subfeed"/"clicked" event. The event is
     * built from the clone that trackEvent.run takes.
     */
    public static class trackSubfeedLinkClick extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String linkName = params[0];

            Log.debug(strLoggerLabel, "trackSubfeedLinkClick() - " + linkName);

            TrackingHelper.populateDefaults();

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();

            trackEvent trackEvent = new trackEvent();
            trackEvent.startEvent("subfeed", "clicked", linkName);

            TrackingHelper.logDebug("Tracking Helper : Track Subfeed Click");
            TrackingHelper.logDebug("eventLabel : " + linkName);


            return null;
        }
    }

    /**
     * Sends the article link name as the label under "article links"/"clicked". trackEvent.run
     * takes its own copy of the shared map.
     */
    public static class trackArticleLinkClick extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String linkName = params[0];

            Log.debug(strLoggerLabel, "trackArticleLinkClick() - " + linkName);

            TrackingHelper.populateDefaults();

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();

            trackEvent trackEvent = new trackEvent();
            trackEvent.startEvent("article links", "clicked", linkName);

            TrackingHelper.logDebug("Tracking Helper : Track Article Link Click");
            TrackingHelper.logDebug("eventLabel : " + linkName);


            return null;
        }
    }

    /**
     * Sends the clicked reading list entry as the label under "reading list article"/"clicked".
     */
    public static class trackReadingListClick extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String linkName = params[0];

            Log.debug(strLoggerLabel, "trackReadingListClick() - " + linkName);

            TrackingHelper.populateDefaults();

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();

            trackEvent trackEvent = new trackEvent();
            trackEvent.startEvent("reading list article", "clicked", linkName);

            TrackingHelper.logDebug("Tracking Helper : Track Reading List Link Click");
            TrackingHelper.logDebug("eventLabel : " + linkName);


            return null;
        }
    }

    /**
     * params[0] is the footnote number as a string. It is sent as the label under "footnote
     * links"/"clicked" and echoed in both log paths.
     */
    public static class trackArticleFootnoteClick extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String footnoteNumber = params[0];

            Log.debug(strLoggerLabel, "trackArticleFootnoteClick() - " + footnoteNumber);

            TrackingHelper.populateDefaults();

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();

            trackEvent trackEvent = new trackEvent();
            trackEvent.startEvent("footnote links", "clicked", footnoteNumber);

            TrackingHelper.logDebug("Tracking Helper : Track Article Footnote Link Click");
            TrackingHelper.logDebug("eventLabel : " + footnoteNumber);


            return null;
        }
    }

    /**
     * Sends the blog link name as the label under "blog links"/"clicked".
     */
    public static class trackBlogLinkClick extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String linkName = params[0];

            Log.debug(strLoggerLabel, "trackBlogLinkClick() - " + linkName);

            TrackingHelper.populateDefaults();

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();

            trackEvent trackEvent = new trackEvent();
            trackEvent.startEvent("blog links", "clicked", linkName);

            TrackingHelper.logDebug("Tracking Helper : Track Blog Link Click");
            TrackingHelper.logDebug("eventLabel : " + linkName);


            return null;
        }
    }

    /**
     * Topic tag clicks use category "topics" with action "clicked". trackTopicEditClicks uses the
     * same category with action "edited", so the action key separates the two.
     */
    public static class trackTopicTagClick extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String linkName = params[0];

            Log.debug(strLoggerLabel, "trackTopicTagClick()");

            TrackingHelper.populateDefaults();

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();

            trackEvent trackEvent = new trackEvent();
            trackEvent.startEvent("topics", "clicked", linkName);

            TrackingHelper.logDebug("Tracking Helper : Track Topic Tag Click");
            TrackingHelper.logDebug("eventLabel : " + linkName);


            return null;
        }
    }

    /**
     * This is an inner class, so it is built with an enclosing TrackingHelper, as in helper.new
     * trackSectionHeaderClick(). It sends the section name as the label under "section
     * headers"/"clicked".
     */
    public class trackSectionHeaderClick extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String sectionName = params[0];

            Log.debug(strLoggerLabel, "trackSectionHeaderClick()");

            TrackingHelper.populateDefaults();

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();

            trackEvent trackEvent = new trackEvent();
            trackEvent.startEvent("section headers", "clicked", sectionName);

            TrackingHelper.logDebug("Tracking Helper : Track Section Header Click");
            TrackingHelper.logDebug("eventLabel : " + sectionName);


            return null;
        }
    }

    /**
     * Also an inner class. params[0] becomes the label under "section feeds"/"clicked".
     */
    public class trackSectionFeedClick extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String eventLabel = params[0];

            Log.debug(strLoggerLabel, "trackSectionFeedClick()");

            TrackingHelper.populateDefaults();

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();

            trackEvent trackEvent = new trackEvent();
            trackEvent.startEvent("section feeds", "clicked", eventLabel);

            TrackingHelper.logDebug("Tracking Helper : Track Section Feed Click");
            TrackingHelper.logDebug("eventLabel : " + eventLabel);


            return null;
        }
    }

    /**
     * Accepts zero params. The label defaults to the empty string, so execute() with no arguments
     * still sends a "topics"/"edited" event.
     */
    public static class trackTopicEditClicks extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackTopicEditClicks()");

            String errorMessage = "";

            // Trackers that read params[0] without a guard like this throw
            // ArrayIndexOutOfBoundsException on the worker thread when they are executed with no
            // arguments.
            if(params.length > 0){
                errorMessage = params[0];
            }

            TrackingHelper.populateDefaults();

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();

            trackEvent trackEvent = new trackEvent();
            trackEvent.startEvent("topics", "edited", errorMessage);


            return null;
        }
    }

    /**
     * Raw AsyncTask, so execute takes any Objects and none of them are read. It is also an inner
     * class that needs an enclosing instance. It sends action "mcKOnTwitterFollows" with a flag
     * key of the same name on the clone.
     */
    public class trackMcKOnTwitterFollows extends AsyncTask {
        @Override
        protected Void doInBackground(Object[] params) {
            Log.debug(strLoggerLabel, "trackMcKOnTwitterFollows()");


            TrackingHelper.populateDefaults();

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("mcKOnTwitterFollows", "yes");


            Analytics.trackAction("mcKOnTwitterFollows", newData);
            TrackingHelper.logDebug("Tracking Helper : Track McK On Twitter Follows");


            return null;
        }
    }

    /**
     * Inner class. params[0] is sent as the label under "carousel"/"clicked".
     */
    public class trackCarouselClick extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackCarouselClick()");

            String eventLabel = params[0];

            TrackingHelper.populateDefaults();

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();

            trackEvent trackEvent = new trackEvent();
            trackEvent.startEvent("carousel", "clicked", eventLabel);

            TrackingHelper.logDebug("Tracking Helper : Track Carousel Click");
            TrackingHelper.logDebug("eventLabel : " + eventLabel);


            return null;
        }
    }

    /**
     * Sends the outbound video link as the label under "video links"/"clicked".
     */
    public static class trackVideoOutboundLinkClick extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackVideoOutboundLinkClick()");

            String eventLabel = params[0];

            TrackingHelper.populateDefaults();

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();


            trackEvent trackEvent = new trackEvent();
            trackEvent.startEvent("video links", "clicked", eventLabel);

            TrackingHelper.logDebug("Tracking Helper : Track Video Outbound Link Click");
            TrackingHelper.logDebug("eventLabel : " + eventLabel);


            return null;
        }
    }

    /**
     * The category string is "Multimedia" with a capital M. The category is sent exactly as
     * written, so changing its case changes the reported category value.
     */
    public static class trackMultimediaTabClick extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackMultimediaTabClick()");

            String eventLabel = params[0];

            TrackingHelper.populateDefaults();

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();


            trackEvent trackEvent = new trackEvent();
            trackEvent.startEvent("Multimedia", "clicked", eventLabel);


            TrackingHelper.logDebug("Tracking Helper : Multimedia clicked");
            TrackingHelper.logDebug("eventLabel : " + eventLabel);


            return null;
        }
    }

    /**
     * Raw task with no inputs. It refreshes eventPageName from currentPage and sends event9 with
     * readingListAccess set to "yes". trackReadingListWithTemplateName sends the same action name
     * without that flag.
     */
    public static class trackReadingListAccess extends AsyncTask {
        @Override
        protected Void doInBackground(Object[] params) {
            Log.debug(strLoggerLabel, "trackReadingListAccess()");


            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("readingListAccess", "yes");


            Analytics.trackAction("event9", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Reading List Access");


            return null;
        }
    }

    /**
     * params[0] is the link name. The clone carries linkName and yourTopicClicks, sent as event27
     * after eventPageName is refreshed.
     */
    public static class trackYourTopicClick extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackYourTopicClick()");

            String linkName = params[0];

            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("yourTopicClicks", "yes");
            newData.put("linkName", linkName);


            Analytics.trackAction("event27", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Your Topic Click");
            TrackingHelper.logDebug("linkName : " + linkName);


            return null;
        }
    }

    /**
     * Raw task with no inputs. It refreshes eventPageName and sends event24 with contactStart set.
     */
    public static class trackContactStart extends AsyncTask {
        @Override
        protected Void doInBackground(Object[] params) {
            Log.debug(strLoggerLabel, "trackContactStack()");


            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("contactStart", "yes");


            Analytics.trackAction("event24", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Contact Start");


            return null;
        }
    }

    /**
     * Raw task, counterpart of trackContactStart. It sends event25 with contactComplete set.
     */
    public static class trackContactComplete extends AsyncTask {
        @Override
        protected Void doInBackground(Object[] params) {
            Log.debug(strLoggerLabel, "trackContactComplete()");


            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("contactComplete", "yes");


            Analytics.trackAction("event25", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Contact Complete");


            return null;
        }
    }

    /**
     * params[0] is the tile name, sent with the tiletoTileClicks flag as event28.
     */
    public static class trackTiletoTileClicks extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackTiletoTileClicks()");

            String tileName = params[0];

            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("tileName", tileName);
            newData.put("tiletoTileClicks", "yes");


            Analytics.trackAction("event28", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Tile To Tile Clicks");
            TrackingHelper.logDebug("tileName : " + tileName);


            return null;
        }
    }

    /**
     * Sends event33 with linkName and recForYouLinks. It does not refresh eventPageName, so the
     * value sent is whatever the shared map last held.
     */
    public static class trackRecForYouLinks extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackRecForYouLinks()");

            String linkName = params[0];

            TrackingHelper.populateDefaults();


            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("recForYouLinks", "yes");
            newData.put("linkName", linkName);


            Analytics.trackAction("event33", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Rec For You Links");
            TrackingHelper.logDebug("linkName : " + linkName);


            return null;
        }
    }

    /**
     * Sends event34 with linkName and relArtLinks after refreshing eventPageName from currentPage.
     */
    public static class trackRelArtLinkClicks extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackRelArtLinkClicks()");

            String linkName = params[0];

            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("relArtLinks", "yes");
            newData.put("linkName", linkName);


            Analytics.trackAction("event34", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Rel Art Link Clicks");
            TrackingHelper.logDebug("linkName : " + linkName);


            return null;
        }
    }

    /**
     * params[0] is the screen being dismissed. It is sent as dismissScreenName with event35 and
     * the dismissClicks flag.
     */
    public static class trackDismissClicks extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String page = params[0];

            Log.debug(strLoggerLabel, "trackDismissClicks() - " + page);


            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("dismissClicks", "yes");
            newData.put("dismissScreenName", page);


            Analytics.trackAction("event35", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Dismiss Clicks");

            return null;
        }
    }

    /**
     * params[0] is the exhibit name, sent as exhibitName with event72. Its logDebug text is the
     * same as trackInteractiveClick's; the two differ in action name (event72 or event71) and in
     * which name key they add.
     */
    public static class trackEnlargeExhibit extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String exhibitName = params[0];


            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("exhibitName", exhibitName);
            newData.put("enlargeExhibit", "yes");


            Analytics.trackAction("event72", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Interactive/Exhibit Click");


            return null;
        }
    }

    /**
     * params[0] is the interactive's name, sent as interactiveName with event71 and the
     * interactiveClick flag.
     */
    public static class trackInteractiveClick extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String interactiveName = params[0];

            Log.debug(strLoggerLabel, "trackInteractiveClick() - " + interactiveName);


            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("interactiveName", interactiveName);
            newData.put("interactiveClick", "yes");


            Analytics.trackAction("event71", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Interactive/Exhibit Click");


            return null;
        }
    }

    /**
     * Raw task with no inputs. It sends event48 with searchStart and does not refresh
     * eventPageName.
     */
    public static class trackSearchStart extends AsyncTask {
        @Override
        protected Void doInBackground(Object[] params) {
            Log.debug(strLoggerLabel, "trackSearchStart()");


            TrackingHelper.populateDefaults();

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("searchStart", "yes");


            Analytics.trackAction("event48", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Search Start");


            return null;
        }
    }

    /**
     * params[0] is the clicked result, sent as linkName with event49 and the searchResultClick
     * flag.
     */
    public static class trackSearchResultClick extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackSearchResultClick()");

            String linkName = params[0];

            TrackingHelper.populateDefaults();

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("searchResultClick", "yes");
            newData.put("linkName", linkName);


            Analytics.trackAction("event49", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Search Start");
            TrackingHelper.logDebug("linkName : " + linkName);


            return null;
        }
    }

    /**
     * params[0] is the search text. It is sent as searchTerms with event8 and echoed in both the
     * Log.debug entry and logDebug.
     */
    public static class trackSearch extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackSearch() - " + params[0]);


            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("searchTerms", params[0]);
            newData.put("search", "yes");


            Analytics.trackAction("event8", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Search");
            TrackingHelper.logDebug("searchTerms : " + params[0]);


            return null;
        }
    }

    /**
     * params[0] is the article title, sent with readingListInteraction set to "remove" as event42.
     * trackAddToReadingList uses a separate addToReadingList flag and event18.
     */
    public static class trackRemoveFromReadingList extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String articleTitle = params[0];

            Log.debug(strLoggerLabel, "trackRemoveFromReadingList()");

            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("articleTitle", articleTitle);
            newData.put("readingListInteraction", "remove");


            Analytics.trackAction("event42", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Remove From Reading List");
            TrackingHelper.logDebug("articleTitle : " + articleTitle);


            return null;
        }
    }

    /**
     * params[0] is the label for a "down button"/"clicked" event sent through trackEvent.
     */
    public static class trackDownButtonClicks extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String eventLabel = params[0];

            Log.debug(strLoggerLabel, "trackDownButtonClicks() - " + eventLabel);


            TrackingHelper.populateDefaults();

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();


            trackEvent trackEvent = new trackEvent();
            trackEvent.startEvent("down button", "clicked", eventLabel);


            return null;
        }
    }

    /**
     * Raw task with no inputs. It sends "back button"/"clicked" through trackEvent with an empty
     * label.
     */
    public static class trackBackButtonClicks extends AsyncTask {
        @Override
        protected Void doInBackground(Object[] params) {
            Log.debug(strLoggerLabel, "trackBackButtonClicks()");


            TrackingHelper.populateDefaults();

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();


            trackEvent trackEvent = new trackEvent();
            trackEvent.startEvent("back button", "clicked", "");


            return null;
        }
    }

    /**
     * params[0] is the settings function used. It is read in the first Log.debug call, so running
     * with no arguments throws before any tracking. It is sent as settingsFunctionUsed with
     * event12.
     */
    public static class trackSettingsUsage extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackSettingsUsage()" + params[0]);


            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("settingsUsage", "yes");
            newData.put("settingsFunctionUsed", params[0]);


            Analytics.trackAction("event12", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Settings Usage");
            TrackingHelper.logDebug("usageType : " + params[0]);


            return null;
        }
    }

    /**
     * Raw task with no inputs. It refreshes eventPageName and sends event10 with
     * navigationTrayAccess set.
     */
    public static class trackNavigationTrayAccess extends AsyncTask {
        @Override
        protected Void doInBackground(Object[] params) {
            Log.debug(strLoggerLabel, "trackNavigationTrayAccess()");


            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("navigationTrayAccess", "yes");


            Analytics.trackAction("event10", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Navigation Tray Access");


            return null;
        }
    }

    /**
     * Raw task with no inputs. It sends event11 with settingsAccess and does not refresh
     * eventPageName.
     */
    public static class trackSettingsAccess extends AsyncTask {
        @Override
        protected Void doInBackground(Object[] params) {
            Log.debug(strLoggerLabel, "trackSettingsAccess()");


            TrackingHelper.populateDefaults();

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("settingsAccess", "yes");


            Analytics.trackAction("event11", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Settings Access");


            return null;
        }
    }

    /**
     * Updates the stored orientation and reports the change. params[0] must be non-null, because
     * unboxing a null Boolean throws NullPointerException.
     */
    public static class changeOrientation extends AsyncTask<Boolean, Void, Void> {
        @Override
        protected Void doInBackground(Boolean... params) {
            Log.debug(strLoggerLabel, "changeOrientation()");


            boolean newOrientationPortrait = params[0];


            TrackingHelper.populateDefaults();

            // The clone is taken before the orientation changes, so it still holds the old
            // deviceOrientation. The explicit put below replaces that value on the clone.
            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();

            // Starts as "landscape" and only the portrait branch changes it, so after the if the
            // local always matches the field. true gives "portrait"; false gives "landscape".
            String orientation = "landscape";

            // Update the device orientation
            if (newOrientationPortrait) {
                TrackingHelper.currentOrientation = "portrait";
                orientation = TrackingHelper.currentOrientation;
            } else {
                TrackingHelper.currentOrientation = "landscape";
            }

            // Update the tracking data with the new device orientation
            TrackingHelper.trackingData.put("deviceOrientation", orientation);

            // Create the newEvent with a new data map so that
            // the proper device orientation key/value can be recorded
            newData.put("changeOrientation", "yes");
            newData.put("deviceOrientation", orientation);
            // The shared map already holds the new orientation, so later events carry it too.
            // populateDefaults also rewrites it from currentOrientation on every call.
            Analytics.trackAction("event23", newData);
            TrackingHelper.logDebug("Tracking Helper : Change Oreintation");
            TrackingHelper.logDebug("newOrientationPortrait : " + newOrientationPortrait);


            return null;
        }
    }

    /**
     * params[0] is the swipe pane, sent as mostPopularSwipePane with event22 and the
     * mostPopularSwipe flag.
     */
    public static class trackMostPopularSwipe extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String eventLabel = params[0];

            Log.debug(strLoggerLabel, "trackMostPopularSwipe() - " + eventLabel);

            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("mostPopularSwipePane", eventLabel);
            newData.put("mostPopularSwipe", "yes");

            Analytics.trackAction("event22", newData);

            TrackingHelper.logDebug("Tracking Helper : Track Most Popular");
            TrackingHelper.logDebug("mostPopularSwipePane : " + eventLabel);


            return null;
        }
    }

    /**
     * Sends a deep link click as event75 and passes the URL and the cid, rid and sid values to
     * onPostExecute as strings. String.valueOf turns a missing value into the four-letter text
     * "null".
     */
    public static class trackDeepLink extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... params) {

            Log.debug(strLoggerLabel, "trackDeepLink() - onPostExecute");

            // All parsing and map building happen in buildEventMap, which is package-visible for
            // tests. doInBackground only sends the map and summarises it.
            HashMap<String, Object> newData = buildEventMap(params);

            Analytics.trackAction("event75", newData);

            // Example: a link whose query lacks sid yields a null map value, so result[3] is
            // "null". A link with no query keeps the empty-string defaults, so all three results
            // are empty strings.
            return new String[]{String.valueOf(newData.get("deepLinkURL")), String.valueOf(newData.get("cid")),
                    String.valueOf(newData.get("rid")), String.valueOf(newData.get("sid"))};
        }

        /**
         * Needs at least nine params in this fixed order: content name, siteCoreId, template name,
         * article ID, article source, deep link URL, view platform, content type and channel.
         * Fewer values throw ArrayIndexOutOfBoundsException.
         */
        @VisibleForTesting
        HashMap<String, Object> buildEventMap(String[] params) {
            String contentName = params[0];
            String siteCoreId = params[1];
            String templateName = params[2];
            String articleId = params[3];
            String articleSource = params[4];
            String deepLinkURL = params[5];
            String viewPlatform = params[6];
            String contentType = params[7];
            String channel = params[8];

            String query = null;

            // A malformed URL is logged and leaves query null. No cid, rid or sid is then
            // extracted, but the event is still built and sent.
            try {
                URI uri = new URI(deepLinkURL);
                query = uri.getQuery();

            } catch (URISyntaxException e) {
                Log.error(strLoggerLabel, e.getLocalizedMessage());
            }
            Log.debug(strLoggerLabel, "URL - " + deepLinkURL);
            Log.debug(strLoggerLabel, "Query - " + query);

            // These empty-string defaults are sent when the link has no query. When a query exists
            // but lacks a key, map.get replaces the default with null.
            String cid = "";
            String rid = "";
            String sid = "";

            if (!StringUtils.isEmpty(query)) {
                Map<String, String> map = new LinkedHashMap<>();
                // URI.getQuery has already percent-decoded the text, so URLDecoder mostly turns
                // '+' into a space. Example: "cid=abc&rid=x+y&flag" gives cid "abc", rid "x y" and
                // sid null; "flag" has no '=' and is dropped. "k=a=b" splits into three parts and
                // is dropped, and "k=" is also dropped because split discards the trailing empty
                // part.
                String[] pairs = query.split("&");
                for (String pair : pairs) {
                    String[] kv = pair.split("=");
                    if (kv.length == 2) {
                        try {
                            // When a key repeats, the later pair overwrites the earlier one in the
                            // map, so with "cid=1&cid=2" the value sent is "2".
                            map.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            Log.error(strLoggerLabel, e.getLocalizedMessage());
                        }
                    }
                }

                cid = map.get("cid");
                rid = map.get("rid");
                sid = map.get("sid");
            }

            // Defaults are written after parsing, and the query values go only onto the clone, so
            // cid, rid and sid never enter the shared map.
            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("eventLabel", contentName);
            newData.put("sitecoreID", siteCoreId);
            newData.put("templateName", templateName);
            newData.put("practiceArticleID", articleId);
            newData.put("articleSource", articleSource);
            newData.put("deepLinkURL", deepLinkURL);
            newData.put("viewPlatform", viewPlatform);
            newData.put("contentType", contentType);
            newData.put("channel", channel);
            // This fixed category and action match the keys trackEvent sends under the same
            // event75 action, so deep links report alongside the generic click events.
            newData.put("eventCategory", "deep links");
            newData.put("eventAction", "clicked");
            newData.put("cid", cid);
            newData.put("rid", rid);
            newData.put("sid", sid);

            return newData;
        }

        /**
         * Runs on the main thread after doInBackground and logs the four values it returned, in
         * the same order: URL, cid, rid, sid.
         */
        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            Log.debug(strLoggerLabel, "trackDeepLink() - onPostExecute");

            TrackingHelper.logDebug("Tracking Helper : Track Smart Link Click");
            TrackingHelper.logDebug("deepLinkURL : " + result[0]);
            TrackingHelper.logDebug("cid : " + result[1]);
            TrackingHelper.logDebug("rid : " + result[2]);
            TrackingHelper.logDebug("sid : " + result[3]);
        }
    }

    /**
     * Raw task with no inputs. It sends event17 with adjustFont set and does not refresh
     * eventPageName.
     */
    public static class trackAdjustFont extends AsyncTask {
        @Override
        protected Void doInBackground(Object[] params) {
            Log.debug(strLoggerLabel, "trackAdjustFont()");


            TrackingHelper.populateDefaults();

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("adjustFont", "yes");


            Analytics.trackAction("event17", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Adjust Font");


            return null;
        }
    }

    /**
     * params[0] is the article title, sent with the addToReadingList flag as event18 after
     * eventPageName is refreshed.
     */
    public static class trackAddToReadingList extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackAddToReadingList()");

            String articleTitle = params[0];

            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("articleTitle", articleTitle);
            newData.put("addToReadingList", "yes");


            Analytics.trackAction("event18", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Add To Reading List");
            TrackingHelper.logDebug("articleTitle : " + articleTitle);
            TrackingHelper.logDebug("Tracking Helper : Track Add To Reading List");


            return null;
        }
    }

    /**
     * params[0] is the article title. It appears in the entry log and is sent with
     * articleShareStart as event20.
     */
    public static class trackArticleShareStart extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String articleTitle = params[0];

            Log.debug(strLoggerLabel, "trackArticleShareStart() " + articleTitle);

            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("articleTitle", articleTitle);
            newData.put("articleShareStart", "yes");


            Analytics.trackAction("event20", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Article Share");
            TrackingHelper.logDebug("title : " + articleTitle);


            return null;
        }
    }

    /**
     * Needs two params, title and share type. Both are read in the first Log.debug call, so fewer
     * than two throws before any tracking. The action name is "articleShareComplete" rather than a
     * numbered event.
     */
    public static class trackArticleShareComplete extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackArticleShareComplete() " + params[0] + " - " + params[1]);

            String articleTitle = params[0];
            String shareType = params[1];

            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("articleTitle", articleTitle);
            newData.put("shareType", shareType);
            newData.put("shareArticle", "yes");


            Analytics.trackAction("articleShareComplete", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Article Share");
            TrackingHelper.logDebug("title : " + articleTitle);
            TrackingHelper.logDebug("shareType : " + shareType);


            return null;
        }
    }

    /**
     * params[0] is the article title, sent with the saveArticle flag as event21.
     */
    public static class trackSaveArticlePdf extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackSaveArticlePdf()");

            String articleTitle = params[0];

            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("articleTitle", articleTitle);
            newData.put("saveArticle", "yes");


            Analytics.trackAction("event21", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Save Article PDF");
            TrackingHelper.logDebug("title : " + articleTitle);


            return null;
        }
    }

    /**
     * Inner class. params[0] is the drawer usage type, sent as drawerUsageType with event16. It is
     * read in the entry log, so an empty call throws immediately.
     */
    public class trackArticleDrawerUsage extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackArticleDrawerUsage() - " + params[0]);


            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("drawerUsageType", params[0]);
            newData.put("articleDrawerUsage", "yes");


            Analytics.trackAction("event16", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Article Drawer Usage");
            TrackingHelper.logDebug("usageType : " + params[0]);


            return null;
        }
    }

    /**
     * params[0] is the chosen reason, sent as the label under "contact reason"/"selected"; this is
     * one of the few trackEvent actions that is not "clicked".
     */
    public static class trackContactReason extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackContactReason()");

            String eventLabel = params[0];

            TrackingHelper.populateDefaults();

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();

            trackEvent trackEvent = new trackEvent();
            trackEvent.startEvent("contact reason", "selected", eventLabel);

            TrackingHelper.logDebug("Tracking Helper : Track Contact Reason");
            TrackingHelper.logDebug("eventLabel : " + eventLabel);


            return null;
        }
    }

    /**
     * Raw task with no inputs. It sends "account update"/"clicked" through trackEvent with an
     * empty label.
     */
    public static class trackAccountUpdateButtonClicks extends AsyncTask {
        @Override
        protected Void doInBackground(Object[] params) {
            Log.debug(strLoggerLabel, "trackAccountUpdateButtonClicks()");


            TrackingHelper.populateDefaults();

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();

            trackEvent trackEvent = new trackEvent();
            trackEvent.startEvent("account update", "clicked", "");


            return null;
        }
    }

    /**
     * Needs two params, file name then file type. Both go on the clone with the download flag as
     * event50.
     */
    public static class trackDownload extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackDownload()");

            String filename = params[0];
            String filetype = params[1];


            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("download", "yes");
            newData.put("filename", filename);
            newData.put("filetype", filetype);


            Analytics.trackAction("event50", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Download");
            TrackingHelper.logDebug("filename : " + filename);
            TrackingHelper.logDebug("filetype : " + filetype);


            return null;
        }
    }

    /**
     * Raw task with no inputs. It refreshes eventPageName and sends event40 with contactAuthStart
     * set.
     */
    public static class trackContactAuthStart extends AsyncTask {
        @Override
        protected Void doInBackground(Object[] params) {
            Log.debug(strLoggerLabel, "trackContactAuthStart()");


            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("contactAuthStart", "yes");


            Analytics.trackAction("event40", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Contact Auth Start");


            return null;
        }
    }

    /**
     * Raw task with no inputs. It sends event41 with contactAuthComplete set.
     */
    public static class trackContactAuthComplete extends AsyncTask {
        @Override
        protected Void doInBackground(Object[] params) {
            Log.debug(strLoggerLabel, "trackContactAuthComplete()");


            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("contactAuthComplete", "yes");


            Analytics.trackAction("event41", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Contact Auth Complete");


            return null;
        }
    }

    /**
     * Raw task with no inputs. It sends event43 with the tagAddClicksScreens flag.
     */
    public static class trackTagAddClicksScreens extends AsyncTask {
        @Override
        protected Void doInBackground(Object[] params) {
            Log.debug(strLoggerLabel, "trackTagAddClicksScreen()");


            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("tagAddClicksScreens", "yes");


            Analytics.trackAction("event43", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Tag Add Clicks Screens");


            return null;
        }
    }

    /**
     * Raw task with no inputs. It sends event61 with loginAttempt set; the matching success and
     * failure trackers use event36 and event37.
     */
    public static class trackLoginAttempt extends AsyncTask {
        @Override
        protected Void doInBackground(Object[] params) {
            Log.debug(strLoggerLabel, "trackLoginAttempt()");


            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("loginAttempt", "yes");


            Analytics.trackAction("event61", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Login Attempt");


            return null;
        }
    }

    /**
     * Raw task with no inputs. It sends event37 with invalidLogin set.
     */
    public static class trackInvalidLogin extends AsyncTask {
        @Override
        protected Void doInBackground(Object[] params) {
            Log.debug(strLoggerLabel, "trackInvalidLogin()");


            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("invalidLogin", "yes");


            Analytics.trackAction("event37", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Invalid Login");


            return null;
        }
    }

    /**
     * Inner class that records a screen view named "article:" + title + ":article drawer". For
     * example, title "Growth" gives "article:Growth:article drawer". That name becomes both
     * currentPage and eventPageName, and the old page moves into previousPage as in track. The
     * clone adds the event15 flag with channel "article".
     */
    public class trackArticleDrawerAccess extends AsyncTask<String, Void, String[]> {
        @Override
        protected String[] doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackArticleDrawerAccess() - onPostExecute");

            String articleTitle = params[0];
            String title = params[1];

            String pageString = "article:" + articleTitle + ":article drawer";

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("previousPage", TrackingHelper.trackingData.get("currentPage"));
            }

            TrackingHelper.populateDefaults();

            TrackingHelper.trackingData.put("currentPage", pageString);
            TrackingHelper.trackingData.put("eventPageName", pageString);

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("articleTitle", articleTitle);
            newData.put("event15", "true");
            newData.put("screenView", "yes");
            newData.put("channel", "article");

            newData.put("tracking-helper", "07/06/2020");

            Analytics.trackState(pageString, newData);

            // The returned array reaches onPostExecute, which logs index 1, the article title, and
            // index 2, the second param, under the templateName label.
            return new String[]{pageString, articleTitle, title};
        }

        @Override
        protected void onPostExecute(String... result) {
            super.onPostExecute(result);
            Log.debug(strLoggerLabel, "trackArticleDrawerAccess() - onPostExecute");
            TrackingHelper.logDebug("Tracking Helper : Track Article Drawer Access");
            TrackingHelper.logDebug("articleTitle : " + result[1]);
            TrackingHelper.logDebug("templateName : " + result[2]);
        }
    }

    /**
     * Inner class. On the worker thread it refreshes eventPageName and sends event9 with no extra
     * keys. It then returns params[0] so that onPostExecute can start a screen view. The action is
     * therefore sent before the follow-up page view task begins.
     */
    public class trackReadingListWithTemplateName extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackReadingListWithTemplateName() - doInBackground");

            String title = params[0];

            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();

            Analytics.trackAction("event9", newData);

            return title;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.debug(strLoggerLabel, "trackReadingListWithTemplateName() - onPostExecute");

            // Called from onPostExecute, so the new task is executed on the main thread, as
            // AsyncTask requires. track uses only its first two values, so both the page name and
            // the channel are "reading list", and result is ignored there.
            new track().execute("reading list", "reading list", result);
            TrackingHelper.logDebug("Tracking Helper : Track Reading List With Template Name");
            TrackingHelper.logDebug("templateName : " + result);
        }
    }

    /**
     * Needs six params: article title, content ID, a second title, practice article ID, source and
     * channel. The page name is channel + ":" + title; for example, channel "article" with title
     * "Growth" gives "article:Growth". It becomes currentPage and eventPageName, with the old page
     * moved into previousPage.
     */
    public static class trackArticleView extends AsyncTask<String, Void, String[]> {
        @Override
        protected String[] doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackArticleView() - doInBackground");

            String articleTitle = params[0];
            String contentID = params[1];
            String title = params[2];
            String practiceArticleID = params[3];
            String articleSource = params[4];
            String channel = params[5];

            String pageString = channel + ":" + articleTitle;

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("previousPage", TrackingHelper.trackingData.get("currentPage"));
            }

            TrackingHelper.populateDefaults();

            TrackingHelper.trackingData.put("currentPage", pageString);
            TrackingHelper.trackingData.put("eventPageName", pageString);

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("articleTitle", articleTitle);
            newData.put("sitecoreID", contentID);
            newData.put("contentType", channel);
            newData.put("practiceArticleID", practiceArticleID);
            newData.put("articleSource", articleSource);
            newData.put("event14", "true");
            newData.put("screenView", "yes");
            newData.put("channel", channel);

            newData.put("tracking-helper", "07/06/2020");

            Analytics.trackState(pageString, newData);

            // The order matters to onPostExecute, which reads indexes 0, 1, 3, 4 and 5 by
            // position.
            return new String[]{pageString, title, articleTitle, contentID, practiceArticleID, articleSource, channel};
        }

        @Override
        protected void onPostExecute(String... result) {
            super.onPostExecute(result);
            Log.debug(strLoggerLabel, "trackArticleView() - onPostExecute");
            TrackingHelper.logDebug("Tracking Helper : Track Article View");
            TrackingHelper.logDebug("pageString : " + result[0]);
            TrackingHelper.logDebug("sitecoreID : " + result[3]);
            TrackingHelper.logDebug("templateName : " + result[1]);
            TrackingHelper.logDebug("practiceArticleID : " + result[4]);
            TrackingHelper.logDebug("articleSource : " + result[5]);
        }
    }

    /**
     * params[0] is the tray section, sent as navTrayUsageSection. It shares action name event23
     * with changeOrientation; the two are told apart by their added keys.
     */
    public static class trackNavTrayUsageSection extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackNavTrayUsageSection()");

            String navTrayUsageSection = params[0];

            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("navTrayUsageSection", navTrayUsageSection);


            Analytics.trackAction("event23", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Nav Tray Usage Section");
            TrackingHelper.logDebug("navTrayUsageSection : " + navTrayUsageSection);


            return null;
        }
    }

    /**
     * params[0] is the tray link. It is read for the entry log first and is sent as
     * navTrayUsageLink with event44.
     */
    public static class trackNavTrayUsageLink extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String navTrayUsageLink = params[0];

            Log.debug(strLoggerLabel, "trackNavTrayUsageLink() - " + navTrayUsageLink);

            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("navTrayUsageLink", navTrayUsageLink);


            Analytics.trackAction("event44", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Nav Tray Usage Link");
            TrackingHelper.logDebug("navTrayUsageLink : " + navTrayUsageLink);


            return null;
        }
    }

    /**
     * Raw task with no inputs. It sends event31 with tagNavClicksTiles set.
     */
    public static class trackTagNavClicksTiles extends AsyncTask {
        @Override
        protected Void doInBackground(Object[] params) {
            Log.debug(strLoggerLabel, "trackTagNavClicksTiles()");


            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("tagNavClicksTiles", "yes");


            Analytics.trackAction("event31", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Tag Navigation Clicks Tiles");


            return null;
        }
    }

    /**
     * Raw task with no inputs. It sends event30 with tagNavClicks set.
     */
    public static class trackTagNavClicks extends AsyncTask {
        @Override
        protected Void doInBackground(Object[] params) {
            Log.debug(strLoggerLabel, "trackTagNavClicks()");

            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("tagNavClicks", "yes");


            Analytics.trackAction("event30", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Tag Nav Clicks");


            return null;
        }
    }

    /**
     * params[0] is the author link, sent as the label under "author links"/"clicked".
     */
    public static class trackAuthorLinkClicks extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackAuthorLinkClicks()");

            String eventLabel = params[0];
            TrackingHelper.populateDefaults();

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();

            trackEvent trackEvent = new trackEvent();
            trackEvent.startEvent("author links", "clicked", eventLabel);

            TrackingHelper.logDebug("Tracking Helper : Track Author Link Click");
            TrackingHelper.logDebug("eventLabel : " + eventLabel);


            return null;
        }
    }

    /**
     * Start the Adobe Mobile time spent video library
     */
    public static class startMovie extends AsyncTask<MediaWrapper, Void, Void> {
        /**
         * Opens an Adobe Media session for a video, using the first MediaWrapper's mediaId,
         * duration and playerType. mediaId becomes the session name, and playMovie, stopMovie and
         * endMovie must pass back that same name to refer to this session.
         */
        @Override
        protected Void doInBackground(MediaWrapper... params) {
            String title = params[0].mediaId;
            double duration = params[0].duration;
            String playerName = params[0].playerType;
            String mediaType = "video";
            // Milestones are given as percentages of length, with segmentByMilestones turned on.
            // For example, a duration of 120 puts the points at 30, 60 and 90.
            String milestones = "25,50,75";

            MediaSettings mediaSettings = new MediaSettings();
            mediaSettings.name = title;
            mediaSettings.playerName = playerName;
            mediaSettings.channel = mediaType;
            mediaSettings.length = duration;
            mediaSettings.milestones = milestones;
            mediaSettings.segmentByMilestones = true;

            // The second argument is null, so no media callback is registered for this session.
            Media.open(mediaSettings, null);
            TrackingHelper.logDebug("Tracking Helper : Start Movie");
            TrackingHelper.logDebug("mediaName : " + title);
            TrackingHelper.logDebug("mediaLength : " + duration);
            TrackingHelper.logDebug("mediaPlayerName : " + playerName);


            return null;
        }
    }

    /**
     * Report video playback at the given offset to the Adobe Mobile media library
     */
    public static class playMovie extends AsyncTask<MediaWrapperWithOffset, Void, Void> {
        /**
         * Reports that the named session is playing from params[0].offset. The name must match the
         * one opened by startMovie or startPodcast.
         */
        @Override
        protected Void doInBackground(MediaWrapperWithOffset... params) {
            Log.debug(strLoggerLabel, "playMovie()");


            String mediaName = params[0].mediaId;
            double currentPlayBackTime = params[0].offset;
            Log.debug("TempTrackingHelperTag", "in trackPlayMovie at" + currentPlayBackTime);

            Media.play(mediaName, currentPlayBackTime);
            TrackingHelper.logDebug("Tracking Helper : Play Movie");
            TrackingHelper.logDebug("mediaName : " + mediaName);
            TrackingHelper.logDebug("mediaOffset : " + currentPlayBackTime);


            return null;
        }
    }

    /**
     * Report a video stop at the given offset to the Adobe Mobile media library
     */
    public static class stopMovie extends AsyncTask<MediaWrapperWithOffset, Void, Void> {
        /**
         * Reports that the named session is stopped at params[0].offset. A later playMovie with
         * the same name resumes it.
         */
        @Override
        protected Void doInBackground(MediaWrapperWithOffset... params) {
            Log.debug(strLoggerLabel, "stopMovie()");


            String mediaName = params[0].mediaId;
            double currentPlayBackTime = params[0].offset;
            Log.debug("TempTrackingHelperTag", "in trackStopMovie at" + currentPlayBackTime);

            Media.stop(mediaName, currentPlayBackTime);
            TrackingHelper.logDebug("Tracking Helper : Stop Movie");
            TrackingHelper.logDebug("mediaName : " + mediaName);
            TrackingHelper.logDebug("mediaOffset : " + currentPlayBackTime);


            return null;
        }
    }

    /**
     * End the Adobe Mobile time spent video library
     */
    public static class endMovie extends AsyncTask<MediaWrapperWithOffset, Void, Void> {
        /**
         * Marks the named session complete at the given offset by calling Media.complete.
         */
        @Override
        protected Void doInBackground(MediaWrapperWithOffset... params) {
            Log.debug(strLoggerLabel, "endMovie()");


            String mediaName = params[0].mediaId;
            double currentPlayBackTime = params[0].offset;
            Log.debug("TempTrackingHelperTag", "in trackEndMovie at " + currentPlayBackTime);

            Media.complete(mediaName, currentPlayBackTime);
            TrackingHelper.logDebug("Tracking Helper : End Movie");
            TrackingHelper.logDebug("mediaName : " + mediaName);
            TrackingHelper.logDebug("mediaOffset : " + currentPlayBackTime);


            return null;
        }
    }

    /**
     * Start the Adobe Mobile time spent audio library
     */
    public class startPodcast extends AsyncTask<MediaWrapper, Void, Void> {
        /**
         * Inner class. It opens a podcast session with a fixed player name "podcast player" and
         * channel "podcast"; the milestones are the same as for video.
         */
        @Override
        protected Void doInBackground(MediaWrapper... params) {
            String title = params[0].mediaId;
            double duration = params[0].duration;
            String playerName = "podcast player";
            String mediaType = "podcast";
            String milestones = "25,50,75";

            MediaSettings mediaSettings = new MediaSettings();
            mediaSettings.name = title;
            mediaSettings.playerName = playerName;
            mediaSettings.channel = mediaType;
            mediaSettings.length = duration;
            mediaSettings.milestones = milestones;
            mediaSettings.segmentByMilestones = true;

            Media.open(mediaSettings, null);
            TrackingHelper.logDebug("Tracking Helper : Start Podcast");
            TrackingHelper.logDebug("mediaName : " + title);
            TrackingHelper.logDebug("mediaLength : " + duration);
            TrackingHelper.logDebug("mediaPlayerName : " + playerName);


            return null;
        }
    }

    /**
     * Report podcast playback at the given offset to the Adobe Mobile media library
     */
    public class playPodcast extends AsyncTask<MediaWrapperWithOffset, Void, Void> {
        /**
         * Inner class. It reports that the named podcast session is playing from the given offset.
         */
        @Override
        protected Void doInBackground(MediaWrapperWithOffset... params) {
            String mediaName = params[0].mediaId;
            double currentPlayBackTime = params[0].offset;
            Log.debug("TempTrackingHelperTag", "in trackPlayMovie at" + currentPlayBackTime);

            Media.play(mediaName, currentPlayBackTime);
            TrackingHelper.logDebug("Tracking Helper : Play Podcast");
            TrackingHelper.logDebug("mediaName : " + mediaName);
            TrackingHelper.logDebug("mediaOffset : " + currentPlayBackTime);


            return null;
        }
    }

    /**
     * Report a podcast stop at the given offset to the Adobe Mobile media library
     */
    public class stopPodcast extends AsyncTask<MediaWrapperWithOffset, Void, Void> {
        /**
         * Inner class. It reports that the named podcast session has stopped at the given offset.
         */
        @Override
        protected Void doInBackground(MediaWrapperWithOffset... params) {
            String mediaName = params[0].mediaId;
            double currentPlayBackTime = params[0].offset;
            Log.debug("TempTrackingHelperTag", "in trackStopMovie at" + currentPlayBackTime);

            Media.stop(mediaName, currentPlayBackTime);
            TrackingHelper.logDebug("Tracking Helper : Stop Podcast");
            TrackingHelper.logDebug("mediaName : " + mediaName);
            TrackingHelper.logDebug("mediaOffset : " + currentPlayBackTime);


            return null;
        }
    }

    /**
     * End the Adobe Mobile time spent audio library
     */
    public class endPodcast extends AsyncTask<String, Void, Void> {
        /**
         * Takes only the session name as a String and calls Media.close on it, so no final offset
         * is reported.
         */
        @Override
        protected Void doInBackground(String... params) {
            String mediaName = params[0];
            Log.debug("TempTrackingHelperTag", "in trackEndMovie at");

            Media.close(mediaName);
            TrackingHelper.logDebug("Tracking Helper : End Podcast");
            TrackingHelper.logDebug("mediaName : " + mediaName);


            return null;
        }
    }

    /**
     * Raw task with no inputs. It sends the same clone twice, once as action "mostPopular" and
     * once as state "category:Most Popular:0". Unlike trackCategoryScreen, it does not change
     * currentPage or previousPage.
     */
    public static class trackMostPopular extends AsyncTask {
        @Override
        protected Void doInBackground(Object[] params) {
            Log.debug(strLoggerLabel, "trackMostPopular()");

            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("categoryName", "Most Popular");

            Analytics.trackAction("mostPopular", newData);
            Analytics.trackState("category:Most Popular:0", newData);

            TrackingHelper.logDebug("Tracking Helper : Track Most Popular");


            return null;
        }
    }

    /**
     * params[0] is the refinement type, sent as settingsRefinementType with the updateSettings
     * flag after eventPageName is refreshed.
     */
    public static class trackSettingsRefinement extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackSettingsRefinement()");

            String settingsRefinementType = params[0];

            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("settingsRefinementType", settingsRefinementType);
            newData.put("updateSettings", "yes");


            Analytics.trackAction("", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Settings Refinement");
            TrackingHelper.logDebug("settingsRefinementType : " + settingsRefinementType);


            return null;
        }
    }

    /**
     * params[0] is the link name, sent with the screenLinks flag as event26.
     */
    public static class trackScreenLinks extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackScreenLinks()");

            String linkName = params[0];

            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("linkName", linkName);
            newData.put("screenLinks", "yes");


            Analytics.trackAction("event26", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Screen Links");
            TrackingHelper.logDebug("linkName : " + linkName);


            return null;
        }
    }

    /**
     * params[0] is the link that leaves the app, sent with the appExitLink flag as event19.
     */
    public static class trackAppExitLink extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackAppExitLink()");

            String linkName = params[0];

            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("linkName", linkName);
            newData.put("appExitLink", "yes");


            Analytics.trackAction("event19", newData);
            TrackingHelper.logDebug("Tracking Helper : Track App Exit Link");
            TrackingHelper.logDebug("linkName : " + linkName);


            return null;
        }
    }

    /**
     * Needs PSID then client status. Both go on the clone only; setPSID and setClientStatus are
     * what place them in the shared map for later events.
     */
    public static class trackRegComplete extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackRegComplete()");

            String psid = params[0];
            String clientStatus = params[1];

            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("PSID", psid);
            newData.put("clientStatus", clientStatus);
            newData.put("regComplete", "yes");


            Analytics.trackAction("event39", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Reg Complete");
            TrackingHelper.logDebug("psid : " + psid);
            TrackingHelper.logDebug("clientStatus : " + clientStatus);


            return null;
        }
    }

    /**
     * params[0] is the client status at sign-up start, sent with regStart as event38.
     */
    public static class trackRegStart extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackRegStart()");

            String clientStatus = params[0];

            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("clientStatus", clientStatus);
            newData.put("regStart", "yes");


            Analytics.trackAction("event38", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Reg Start");
            TrackingHelper.logDebug("clientStatus : " + clientStatus);


            return null;
        }
    }

    /**
     * Needs PSID then client status, sent with loginSuccess as event36. Like trackRegComplete, it
     * leaves the shared map unchanged.
     */
    public static class trackLoginSuccess extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.debug(strLoggerLabel, "trackLoginSuccess()");

            String psid = params[0];
            String clientStatus = params[1];

            TrackingHelper.populateDefaults();

            if (!TrackingHelper.trackingData.isEmpty()) {
                TrackingHelper.trackingData.put("eventPageName", TrackingHelper.trackingData.get("currentPage"));
            }

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();
            newData.put("PSID", psid);
            newData.put("clientStatus", clientStatus);
            newData.put("loginSuccess", "yes");


            Analytics.trackAction("event36", newData);
            TrackingHelper.logDebug("Tracking Helper : Track Login Success");
            TrackingHelper.logDebug("psid : " + psid);
            TrackingHelper.logDebug("clientStatus : " + clientStatus);


            return null;
        }
    }

    /**
     * Set the jobTitle for use in future ADB event tracking.
     */
    public static void setJobTitle(String jobTitle) {
        // Runs directly on the caller's thread, unlike the tracker tasks. jobTitle must be
        // non-null, because replace is called on it.
        Log.debug(strLoggerLabel, "setJobTitle()");

        TrackingHelper.populateDefaults();

        // Collapse "/ " to "/" in the job title
        jobTitle = jobTitle.replace("/ ", "/");

        // Set the client's job title in the tracking data
        TrackingHelper.trackingData.put("jobTitleID", jobTitle);


        // Only slash-space pairs change, so "Manager/ Analyst" is stored as "Manager/Analyst"
        // while "Manager /Analyst" is kept as is. The stored form is what is logged below.
        TrackingHelper.logDebug("Tracking Helper : Set Job Title");
        TrackingHelper.logDebug("jobTitle : " + jobTitle);
    }

    /**
     * Set the psid for use in future ADB event tracking.
     */
    public static void setPSID(String psid) {
        // Runs on the caller's thread and stores psid as given, including null. Every event cloned
        // afterwards carries this PSID.
        Log.debug(strLoggerLabel, "setPSID()");

        TrackingHelper.populateDefaults();

        // Set the client's PSID in the tracking data
        TrackingHelper.trackingData.put("PSID", psid);


        TrackingHelper.logDebug("Tracking Helper : Set PSID");
        TrackingHelper.logDebug("PSID : " + psid);
    }


    /**
     * Set the clientStatus for use in future ADB event tracking.
     */
    public static void setClientStatus(String clientStatus) {
        // Stores the status for all later events. trackRegStart, trackRegComplete and
        // trackLoginSuccess replace it only on their own clones, not in the shared map.
        Log.debug(strLoggerLabel, "setClientStatus()");

        TrackingHelper.populateDefaults();

        // Set the client's status in the tracking data
        TrackingHelper.trackingData.put("clientStatus", clientStatus);

        TrackingHelper.logDebug("Tracking Helper : Set Client Status");
        TrackingHelper.logDebug("clientStatus : " + clientStatus);
    }

    /**
     * Raw task with no inputs. It sends category "SettingAccess" with action "clicked" and an
     * empty label through trackEvent.
     */
    public static class trackProfileIconClicks extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            Log.debug(strLoggerLabel, "trackProfileIconClicks()");

            TrackingHelper.populateDefaults();

            HashMap<String, Object> newData = (HashMap<String, Object>) TrackingHelper.trackingData.clone();


            trackEvent trackEvent = new trackEvent();
            trackEvent.startEvent("SettingAccess", "clicked", "");

            return null;
        }
    }

    /**
     * Helper method to determine the device's current network connection status
     */
    public static String getNetworkStatus(Context context) {
        // Returns one of three labels: "WIFI", "mobile" or "offline". Wi-Fi wins only when a
        // completed Wi-Fi association is found.
        Log.debug(strLoggerLabel, "getNetworkStatus()");

        boolean isWiFiConnectionComplete = false;

        // Attempt to access the Wi-Fi manager to determine the network status of the device
        try {
            // Get the WiFi Manager from the context
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            // If the device has Wi-Fi enabled, then check if the device has a connection
            if (wifiManager.isWifiEnabled()) {
                // Determine the complete status of the WiFi connection
                SupplicantState supplicantState = wifiManager.getConnectionInfo().getSupplicantState();
                // COMPLETED means association and authentication have finished. States such as
                // SCANNING or ASSOCIATING leave the flag false.
                isWiFiConnectionComplete = supplicantState.equals(SupplicantState.COMPLETED);
            }
        }
        // If we don't have access to the ACCESS_WIFI_STATE permission, log an error message and assume no Wi-Fi
        catch (SecurityException e) {
            Log.error("NetworkUtils", "Missing permission to check wifi.", e);
        }

        // Otherwise, the result is "mobile" when NetworkUtils.isNetworkAvailable returns true and
        // "offline" when it does not. For example, Wi-Fi that is enabled but still SCANNING, with
        // cellular data available, gives "mobile".
        if (isWiFiConnectionComplete) {
            return "WIFI";
        }

        // Without Wi-Fi, report any other network connection as mobile
        return NetworkUtils.isNetworkAvailable(context) ? "mobile" : "offline";
    }

    /**
     * Helper method to populate the trackingData map with default values
     */
    public static void populateDefaults() {

        // Every tracker calls this before cloning, so the time fields reflect the moment of
        // sending. A new SimpleDateFormat is built on each call; SimpleDateFormat instances cannot
        // be shared across these task threads without locking.
        TrackingHelper.trackingData.put("timePart", new SimpleDateFormat("EEEE-ha", Locale.US).format(new Date()));
        // Same pattern as timePart, so both keys hold a value like "Monday-3PM": the full English
        // day name, the hour 1 to 12 without padding, and the AM/PM marker.
        TrackingHelper.trackingData.put("dayPart", new SimpleDateFormat("EEEE-ha", Locale.US).format(new Date()));
        // Uses a 24-hour clock (HH) in the device's default time zone, with seconds and no time
        // zone marker.
        TrackingHelper.trackingData.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        // Rewritten from currentOrientation on every call, so a deviceOrientation written anywhere
        // else lasts only until the next populateDefaults.
        TrackingHelper.trackingData.put("deviceOrientation", TrackingHelper.currentOrientation);
    }

    /**
     * Helper method to log debug messages to the Android logger
     */
    public static void logDebug(String message) {
        // Messages are written at info level through Log.info, so they appear whenever
        // loggingEnabled is true.
        if (TrackingHelper.loggingEnabled) {
            Log.info(strLoggerLabel, message);
        }
    }
}
