/*
 * Fetches and stores the remote feed configuration and token, and loads the home page merged with
 * enriched video details. The home page comes either with most-popular items or with user auth
 * headers. It also answers start-up questions, such as whether the app version is supported and
 * whether the user has chosen enough topics. Config and token live in the shared FeedConfig,
 * loaded pages go into RuntimeAppCache and a preferences copy, and the topic count is cached in
 * preferences. Home loads subscribe themselves on the io scheduler and report only through the
 * cache, while the config and topic methods return Observables for the caller to subscribe to.
 */
package com.meldabex.insights.bootstrap.repository;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meldabex.insights.BaseActivity;
import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.R;
import com.meldabex.insights.api.BaseObserver;
import com.meldabex.insights.auth.UserAuthResponse;
import com.meldabex.insights.data.BrightcoveVideo;
import com.meldabex.insights.data.HomePage;
import com.meldabex.insights.data.NavigationItem;
import com.meldabex.insights.data.NavigationItemList;
import com.meldabex.insights.data.User;
import com.meldabex.insights.home.ResourceProvider;
import com.meldabex.insights.tools.StringUtils;
import com.meldabex.insights.video.modal.VideoDetail;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class FeedRepository {

    private ResourceProvider resourceProvider;
    private FeedApiClient apiClient;
    private FeedConfig config;

    public FeedRepository(FeedApiClient apiClient, FeedConfig config, ResourceProvider resourceProvider) {
        this.apiClient = apiClient;
        this.config = config;
        this.resourceProvider = resourceProvider;
    }

    /**
     * Saves the device's full config, then requests a token from the auth URL and stores it. The
     * Completable ends once the token is saved and errors if either request fails. The order
     * matters because the auth URL is read from the config that was just saved.
     */
    public Completable updateFeedConfig() {

        String deviceId = resourceProvider.getAppIdentifier();
        Observable<Boolean> observable = apiClient.getByDeviceId(config.getFullConfigUrl(), deviceId)
                .subscribeOn(Schedulers.io())
                .flatMap(object -> {
                    config.saveConfig(object.toString());
                    return checkForConfigUpdate();
                });
        return Completable.fromObservable(observable);
    }

    private Observable<Boolean> checkForConfigUpdate() {
        String authUrl = config.getAuthUrl(resourceProvider.getAppIdentifier());
        // Emits whatever saveToken returns for the raw response text.
        return apiClient.getFeedConfig(authUrl)
                .subscribeOn(Schedulers.io())
                .flatMap(authResponse -> Observable.just(config.saveToken(authResponse.toString())));
    }

    /**
     * Used by the presenter's fallback: with a network connection the start-up error title is
     * shown, without one the no-internet message.
     */
    public int getErrorTitleResId() {
        return resourceProvider.isNetworkAvailable() ? R.string.dialog_start_error_title : R.string.dialog_no_internet;
    }


    /**
     * Marks the runtime cache active, then requests the home page with the user's auth headers
     * alongside the video details. Both must succeed before the parsed page, with videos attached,
     * is cached in memory and saved to preferences. On any failure the last page saved to
     * preferences, if there is one, goes into the runtime cache instead, so callers never see an
     * error.
     */
    public void refreshHomePage(User user) {
        RuntimeAppCache.getInstance().setActive(true);
        Observable.zip(
                apiClient.getWithHeaders(
                        buildAuthHeaders(user),
                        getHomeUrl()
                ),
                loadVideoDetails(),
                (object, videos) -> {
                    HomePage page = HomePage.parseHomePage(object.toString(), false);
                    page.setVideoDetail(videos);
                    return page;
                }
        ).subscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<HomePage>() {
                    @Override
                    public void onNext(@NonNull HomePage page) {
                        RuntimeAppCache.getInstance().addHomePage(page);
                        page.saveToCache(resourceProvider.getAppPreferences());
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        HomePage page = HomePage.retrieveFromCache(resourceProvider.getAppPreferences());
                        if (page != null) {
                            RuntimeAppCache.getInstance().addHomePage(page);
                        }
                    }
                });
    }


    /**
     * Follows the same flow as refreshHomePage, but without user headers and with a third request
     * for up to four most-popular items that exclude home entries, merged into the page.
     * parseHomePage gets true here and false in refreshHomePage.
     */
    public void loadHomeAndPopular() {
        RuntimeAppCache.getInstance().setActive(true);
        Observable.zip(
                apiClient.getHomePage(getHomeUrl()),
                apiClient.getUrl(config.getUrlForVersion(
                        "mostPopularURL",
                        FeedConfig.ApiVersion.V5) + "&resultsPerPage=4&excludeHome=1&displayType=2"),
                loadVideoDetails(),
                (homeJson, popularJson, videos) -> {
                    HomePage page = HomePage.parseHomePage(homeJson.toString(), true);
                    HomePage.mostPopularFromJson(page, popularJson.toString());
                    page.setVideoDetail(videos);
                    return page;
                }
        ).subscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<HomePage>() {
                    @Override
                    public void onNext(@NonNull HomePage page) {
                        RuntimeAppCache.getInstance().addHomePage(page);
                        page.saveToCache(resourceProvider.getAppPreferences());
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        HomePage page = HomePage.retrieveFromCache(resourceProvider.getAppPreferences());
                        if (page != null) {
                            RuntimeAppCache.getInstance().addHomePage(page);
                        }
                    }
                });
    }

    /**
     * Answers from the cached topicsCount when it is present, with no network call; for example, a
     * stored count of 2 with a minimum of 3 emits false. Otherwise it reads the user's navigation
     * preferences and counts the subscribed subcategories.
     */
    public Observable<Boolean> hasSelectedTopics(User user) {
        if (resourceProvider.getAppPreferences().contains("topicsCount")) {
            return Observable.just(
                    resourceProvider.getAppPreferences().getInt("topicsCount", 0) >=
                            config.getMinBrowseNodesCount()
            );
        }

        String url = config.getUrl("getUserNavPreferencesURL") + "&includeAll=true";
        return apiClient.getNavigationPreferences(
                buildAuthHeaders(user),
                url
        )
                .subscribeOn(Schedulers.io())
                .flatMap(response ->
                        {
                            boolean result = false;

                            // An error value of "5" starts a token refresh in the background and
                            // emits false without caching a count, so the next call asks the
                            // server again.
                            if ("5".equals(response.get("error").getAsString())) {
                                checkForConfigUpdate().subscribe(new BaseObserver<Boolean>() {
                                    @Override
                                    public void onNext(@NonNull Boolean tokenSaved) {
                                    }
                                });
                            } else {
                                NavigationItemList navItems = NavigationItemList.fromJson(response.toString());

                                List<NavigationItem> navCategories = navItems.getList();
                                List<String> subscribedIds = new ArrayList<>();

                                if (navCategories != null) {
                                    // Counts distinct subscribed subcategory ids across all
                                    // categories, so an id subscribed under two categories counts
                                    // once: ids a, b, a, c give 3.
                                    for (NavigationItem item : navCategories) {
                                        NavigationItemList subcategories = item.getNavigationItemList();
                                        if (subcategories != null && subcategories.getList() != null && subcategories.getList().size() > 0) {
                                            for (NavigationItem subItem : subcategories.getList()) {
                                                String id = subItem.getString("id");
                                                if (subItem.getBoolean("subscribed") && !subscribedIds.contains(id)) {
                                                    subscribedIds.add(id);
                                                }
                                            }
                                        }
                                    }
                                }

                                // Caching the count lets later calls take the preferences path
                                // above.
                                resourceProvider.getAppPreferences()
                                        .edit()
                                        .putInt("topicsCount", subscribedIds.size())
                                        .apply();

                                result = subscribedIds.size() >= config.getMinBrowseNodesCount();
                            }

                            return Observable.just(result);
                        }
                );
    }

    /**
     * The homeURL is read when this method is called, before the request, and compared with the
     * one in the newly saved config. The result is true when they are equal, so callers reload the
     * home page on false.
     */
    public Observable<Boolean> refreshConfigIfChanged() {
        String deviceId = resourceProvider.getAppIdentifier();
        String prevHomeUrl = config.getUrl("homeURL");
        return apiClient.getByDeviceId(config.getFullConfigUrl(), deviceId)
                .subscribeOn(Schedulers.io())
                .flatMap(object -> {
                    config.saveConfig(object.toString());
                    return Observable.just(
                            prevHomeUrl.equals(config.getUrl("homeURL"))
                    );
                });
    }

    /**
     * Checks only that some config has been saved, not whether it is current.
     */
    public boolean isFeedReady() {
        return config.hasConfig();
    }

    public boolean isAppVersionSupported() {

        String minAppVersion = config.getPlainText("appVersionAndroid");
        // A missing, literal "null" or empty minimum version counts as unsupported.
        if (minAppVersion == null || minAppVersion.equalsIgnoreCase("null") || minAppVersion.equalsIgnoreCase("")) {
            return false;
        }
        // For example "4.1.2" becomes "4" + "0" + "1" + "000" + "2", which is 4010002. Fewer than
        // three parts throw ArrayIndexOutOfBoundsException, and non-numeric parts throw
        // NumberFormatException.
        String[] minAppVersionArray = minAppVersion.split("\\.");
        // Version parts are joined with zero padding into one comparable number
        int codedMinAppVersion = Integer.parseInt(minAppVersionArray[0] + "0" + minAppVersionArray[1] + "000" + minAppVersionArray[2]);
        // Only a coded version strictly greater than this constant counts as supported; an equal
        // value returns false.
        if (codedMinAppVersion > 4000349) {
            return true;
        }

        return false;
    }

    /**
     * Sends the raw user token as its own header and again in Authorization, as MKAUTH followed by
     * the Base64 of "userToken:" plus the token. For token abc the encoded bytes are those of
     * "userToken:abc", with no line breaks. getBytes uses the platform default charset.
     */
    private Map<String, String> buildAuthHeaders(User user) {

        Map<String, String> options = new HashMap<>();

        String token = user.getString("userToken");
        options.put("userToken", token);

        token = Base64.encodeToString(("userToken" + ":" + token).getBytes(), Base64.NO_WRAP);

        options.put("Authorization", "MKAUTH " + token);
        options.put("Content-Type", "application/json");
        return options;
    }

    /**
     * The base URL comes from native code, and the video id is appended directly.
     */
    String getBrightCoveUrl(String videoId) {
        return BaseActivity.getBrightCoveURLJNI() + videoId;
    }

    /**
     * The same native policy key goes into the content type, the Authorization header and a header
     * of its own.
     */
    @NotNull
    Map<String, String> buildBrightCoveHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type",
                "application/json;pk=" + BaseActivity.getBrightCovePolicyKeyJNI());
        headers.put("Authorization", "BCOV-Policy " + BaseActivity.getBrightCovePolicyKeyJNI());
        headers.put("BCOV-Policy", BaseActivity.getBrightCovePolicyKeyJNI());

        return headers;
    }

    /**
     * Wraps a callback chain in an Observable. On each subscription it requests the video list,
     * parses it, enriches each video from Brightcove and passes the array or the first error to
     * the emitter, checking first that the emitter is not disposed. It emits at most one array and
     * never signals completion itself.
     */
    @NonNull
    private Observable<VideoDetail[]> loadVideoDetails() {
        ObservableOnSubscribe<VideoDetail[]> subscribe = emitter -> apiClient.getVideoList("" + config.getUrlForVersion("videoURL", FeedConfig.ApiVersion.V5))
                .subscribe(new BaseObserver<JsonObject>() {
                    @Override
                    public void onNext(@NonNull JsonObject jsonObject) {
                        enrichVideoDetails(
                                parseVideoDetails(jsonObject)
                        ).subscribe(new BaseObserver<VideoDetail[]>() {
                            @Override
                            public void onNext(VideoDetail[] videoDetails) {
                                if (!emitter.isDisposed()) {
                                    emitter.onNext(videoDetails);
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                if (!emitter.isDisposed()) {
                                    emitter.onError(e);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (!emitter.isDisposed()) {
                            emitter.onError(e);
                        }
                    }
                });
        return Observable.create(subscribe);
    }

    /**
     * Reads the videos array under the response object and maps it straight to VideoDetail objects
     * with a new Gson instance.
     */
    private VideoDetail[] parseVideoDetails(@NonNull JsonObject jsonObject) {
        JsonElement videosElement = jsonObject.getAsJsonObject("response").get("videos");

        Gson gson = new Gson();
        return gson.fromJson(videosElement, VideoDetail[].class);
    }

    /**
     * Adds the one-column response type and the display type to the version-5 home URL used by
     * both home loads.
     */
    private String getHomeUrl() {
        return config.getUrlForVersion(
                "homeURL",
                FeedConfig.ApiVersion.V5) + "&responsetype=onecolumn&displayType=2";
    }


    /**
     * Starts one Brightcove request per video and waits for all of them, so a single failure fails
     * the whole result. Each response is matched to its detail by trimmed video id, and the same
     * array, changed in place, is emitted. With no videos zip completes empty, so defaultIfEmpty
     * passes the empty array through.
     */
    private Observable<VideoDetail[]> enrichVideoDetails(VideoDetail[] videos) {
        List<Observable<BrightcoveVideo>> brightcoveObservables = new ArrayList<>();
        for (VideoDetail detail : videos) {
            String brightCoveUrl = getBrightCoveUrl(detail.getVideoId());
            brightcoveObservables.add(apiClient.getBrightCoveVideo(buildBrightCoveHeaders(), brightCoveUrl));
        }

        return Observable.zip(brightcoveObservables, responses -> {
            for (Object response : responses) {
                BrightcoveVideo video = (BrightcoveVideo) response;
                for (VideoDetail videoDetail : videos) {
                    if (videoDetail.getVideoId().trim().equals(video.getFIELD_ID().trim())) {
                        videoDetail.setThumbnailUrl(video.getThumbnailUrl());
                        videoDetail.setDuration(video.getDuration());
                        // The Brightcove name fills the headline only when the feed gave none, and
                        // HTML is stripped from the headline either way.
                        if (StringUtils.isEmpty(videoDetail.getHeadline())) {
                            videoDetail.setHeadline(video.getFIELD_NAME());
                        }
                        videoDetail.setHeadline(resourceProvider.stripHtml(videoDetail.getHeadline()));
                        break;
                    }
                }
            }
            return videos;
        }).defaultIfEmpty(videos);
    }

    /**
     * Builds a JSON body from the user's username, sent as userEmail, and the user's token, and
     * posts it to the user auth URL. No scheduler is set here, so the caller chooses the threads.
     */
    public Observable<UserAuthResponse> authenticateUser(User user) {
        String authUrl = config.getUrl("userAuthURL");

        JsonObject body = new JsonObject();
        body.addProperty("userEmail", user.getString("username"));
        body.addProperty("userToken", user.getString("userToken"));

        return apiClient.postUserAuth(authUrl, body);
    }
}
