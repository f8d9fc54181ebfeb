/*
 * Turns an incoming smart link into a view action. The link is parsed, and links outside the app's
 * own prefix are reported as clicks on a background thread. A lookup table, keyed first by a
 * braced query value and then by the URI path, picks the view call. Links matching neither are
 * resolved by fetching their redirect headers, and the resulting location is opened as a video.
 * The remaining methods map user, network and reading-list state to view calls.
 */
package com.meldabex.insights.home.smartlink.presenter;

import com.bottlerocketstudios.groundcontrol.listener.FunctionalAgentListener;
import com.meldabex.insights.BaseActivity;
import com.meldabex.insights.analytics.TrackingHelper;
import com.meldabex.insights.bootstrap.repository.RuntimeAppCache;
import com.meldabex.insights.data.User;
import com.meldabex.insights.home.SmartLinkTracker;
import com.meldabex.insights.home.event.SmartLinkDataBuilder;
import com.meldabex.insights.home.smartlink.api.SmartLinkRepository;
import com.meldabex.insights.home.smartlink.view.SmartLinkRedirectView;
import com.meldabex.insights.http.utils.HeaderResponseWrapper;
import com.meldabex.insights.http.utils.ResultCode;
import com.meldabex.insights.readinglist.event.ReadingListEvent;
import com.meldabex.insights.util.Log;

import hugo.weaving.DebugLog;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;

public class SmartLinkRedirectPresenter {

    private SmartLinkRedirectView view;
    private SmartLinkRepository repository;

    @DebugLog
    public void detectRedirectedLink(String longUrl) {
        Log.debug("SmartLinkRedirectPresenter", "detectRedirectedLinks()");
        final URI redirectUri;
        // A malformed URL ends here with an error screen, before any tracking or routing.
        try {
            redirectUri = URI.create(longUrl);
        } catch (IllegalArgumentException e) {
            view.showError();
            return;
        }

        if (!longUrl.startsWith("https://newsapp.example")) {
            // Fire-and-forget: a new thread is started for each such link, and any tracking
            // failure is only logged, so routing below never waits on or depends on it.
            Runnable runnable = () -> {
                SmartLinkTracker smartLinkTracker;
                try {
                    smartLinkTracker = new SmartLinkTracker(new OkHttpClient(new OkHttpClient.Builder()),
                            new SmartLinkDataBuilder(BaseActivity.getSmartLinkAccessKeyJNI(),
                                    BaseActivity.getSmartLinkSignatureKeyJNI()));

                    smartLinkTracker.trackClick(redirectUri.getRawQuery());
                } catch (Exception e) {
                    Log.debug("SmartLinkRedirectPresenter", e.toString());
                }

            };
            Thread redirectTrackingThread = new Thread(runnable);
            redirectTrackingThread.start();
        }

        String key = extractKey(redirectUri);

        // The table is rebuilt on every call because its actions capture this call's key and URI.
        Map<String, RedirectUrl> directory = new HashMap<>();
        directory.put("/settings", () -> view.showNotFound());
        directory.put("/signin", () -> view.showLoading());
        directory.put("/register", () -> view.hideContent());
        directory.put("/updateapp", () -> view.showError());
        // the lambdas keep the key extracted from the query, even if key is replaced by the path below
        String permalinkKey = key;
        directory.put("{AB1D108B-5AAA-48BD-BC7B-1AC09F8B3A0E}", () -> view.openSection(permalinkKey));
        directory.put("{8D942073-92C8-4662-B9FA-30558E757C30}", () -> view.openArticle(permalinkKey));
        directory.put("{F90E0B78-DFCB-4818-BA0C-A8C38BD3E981}", () -> view.openCollection(permalinkKey));
        directory.put("/browsesection", () -> view.openShare(permalinkKey));
        directory.put("/readinglist", () -> view.showRedirectMessage());
        // This entry re-runs extractKey when invoked, which yields the same braced query value as
        // key.
        directory.put("/addtoreadlist", () -> view.openWebPage(extractKey(redirectUri)));
        directory.put("/edittopics", () -> view.hideRedirectMessage());
        directory.put("/homefeed", () -> view.showRetry());
        directory.put("{F50569BC-BDB2-4CCE-B6E2-5D5D43F6A621}", () -> view.openSearch(permalinkKey));

        // The query key takes priority over the path; only when neither is in the table does
        // resolution go to the network, with the cache bypassed and the result handled
        // asynchronously in onHeaderResult.
        if (!directory.containsKey(key) && !directory.containsKey(redirectUri.getPath())) {
            String inputUrl = redirectUri.toString();

            repository.fetchRedirectHeaders(inputUrl)
                    .uiCallback(new FunctionalAgentListener<HeaderResponseWrapper, Void>() {
                        @Override
                        public void onCompletion(String tag, HeaderResponseWrapper data) {
                            onHeaderResult(data);
                        }
                    })
                    .bypassCache(true)
                    .execute();
            return;
        } else if (!directory.containsKey(key)) {
            key = redirectUri.getPath();
        }

        // The lookup cannot miss here: either the query key was present, or the path was present
        // and replaced it.
        directory.get(key).invoke();
    }

    /**
     * On success the view opens the URL that the network response was actually fetched from; a
     * null wrapper or any non-success code ends the redirect instead.
     */
    private void onHeaderResult(HeaderResponseWrapper headerResponseWrapper) {
        Log.debug("SmartLinkRedirectPresenter", "mRedirectListener -> onCompletion()");
        if (headerResponseWrapper != null && headerResponseWrapper.getResultCode() == ResultCode.SUCCESS) {
            String location = Objects.requireNonNull(headerResponseWrapper.getResponse().networkResponse()).request().url().toString();
            view.openVideo(location);
        } else {
            view.onRedirectEnd();
            Log.info("SmartLinkRedirectPresenter", "Redirect detection failed... ");
        }
    }

    /**
     * Takes the value after the first '=' in the whole URL (the leading [?&]* may match nothing)
     * up to the next '&', then adds '{' at the start and '}' at the end unless already there, so
     * "{abc}" stays unchanged and "abc" becomes "{abc}".
     */
    private String extractKey(URI redirectedUrl) {
        Pattern p = Pattern.compile("[?&]*=([^&]+)");
        String url = redirectedUrl.toString();
        Matcher m = p.matcher(url);

        if (m.find()) {
            String key = m.group(1);
            key = key.replaceAll("^(?!\\{)", "{");
            key = key.replaceAll("$(?<!\\})", "}");
            return key;
        } else {
            return "";
        }
    }

    /**
     * Without a user the redirect finishes; with a user the view shows retry when offline,
     * otherwise sign-in.
     */
    public void onUserUpdate(User user, boolean noNetworkPresent) {
        if (user == null) {
            view.finishRedirect();
        } else {
            if (noNetworkPresent) {
                view.showRetry();
            } else {
                view.showSignIn();
            }
        }
    }

    /**
     * Clears saved articles in the shared runtime cache, which every other holder of that
     * singleton sees.
     */
    public void clearCache() {
        RuntimeAppCache.getInstance().clearSavedArticles();
    }

    public SmartLinkRedirectPresenter(@NotNull SmartLinkRedirectView view, @NotNull SmartLinkRepository repository) {
        this.view = view;
        this.repository = repository;
    }

    /**
     * A non-null event only adds showContent; the retry-or-sign-in choice happens for every call,
     * including null events.
     */
    public void onReadingListEvent(ReadingListEvent event, boolean isNetworkError) {
        if (event != null) {
            view.showContent();
        }
        if (isNetworkError) {
            view.showRetry();
        } else {
            view.showSignIn();
        }
    }

    public void openUrl(String url) {
        view.openTopic(url);
    }

    /**
     * Sends a fixed nine-slot argument array: the first five slots are empty, eventDetails goes in
     * the sixth, and three constant labels follow.
     */
    public void trackWebViewLink(String eventDetails, TrackingHelper.trackDeepLink trackLink) {
        trackLink.execute(new String[]{"", "", "", "", "", "" + eventDetails, "webview", "Custom WebView", "channel"});
    }

    /**
     * Zero-argument action stored as a table value; invoke runs synchronously on the thread that
     * called detectRedirectedLink.
     */
    private interface RedirectUrl {
        void invoke();
    }

    /**
     * Matches onUserUpdate except that a missing user starts the redirect rather than finishing
     * it.
     */
    public void onUserResult(User user, boolean noNetworkPresent) {
        if (user == null) {
            view.onRedirectStart();
        } else {
            if (noNetworkPresent) {
                view.showRetry();
            } else {
                view.showSignIn();
            }
        }
    }
}
