/*
 * Holds the server-supplied app configuration: feed URLs by key, rate-app and promo-banner values,
 * feature toggles and social handles, plus the auth token and the HMAC-signed auth URL. The JSON
 * response is kept in the "feedConfig" SharedPreferences under "json". saveConfig parses and
 * stores a fresh response, and the constructor re-parses the stored copy, clearing the file if it
 * no longer parses. A static holder keeps one shared instance, which getInstance and initInstance
 * build from the stored config URL and a secret key. The token lives in a static field backed by
 * the same preferences, whose timestamps isTokenExpired and isConfigFresh check.
 */
package com.meldabex.insights;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;

import com.meldabex.ToggleManager;
import com.meldabex.insights.util.Log;

import java.security.Key;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedConfig {

    static private class SingletonHolder {
        static FeedConfig instance;
    }

    /**
     * Each listed key is copied from the feeds object on every parse, so urls holds all of them,
     * with an empty string for any key the server omits.
     */
    private static final String[] feedUrlKeys = {"articleURL", "searchURL", "homeURL", "browseItemsURL", "browseURL", "contactUsURL", "authURL", "mostPopularURL", "privacyPolicyURL", "aboutMeldabexURL", "termsAndConditionsURL", "meldabexClassicsURL", "specialCollectionURL", "videoURL", "socialURL", "collectionURL", "videoURL", "browseNodePreferencesURL", "deleteReadHistoryURL", "getReadingListURL", "readingListUpdateURL", "forgotPasswordURL", "getUserURL", "loginURL", "logoutURL", "lookUpURL", "registerURL", "contactAuthorURL", "getUserNavPreferencesURL", "getEditorsChoiceURL", "blogURL", "contentTypeURL", "UserServiceBaseURL", "userAuthURL"
    };

    /**
     * These key sets route rateApp and promoBanner entries into the typed maps; keys outside them
     * are ignored.
     */
    private static final HashSet<String> arrayKeys = new HashSet<>();
    private static final HashSet<String> booleanKeys = new HashSet<>();
    private static final HashSet<String> integerKeys = new HashSet<>();
    private static final HashSet<String> promoBannerKeys = new HashSet<>();
    /**
     * Static, so handles parsed by any instance are shared by all instances and survive
     * replacement of the instance.
     */
    private static final HashMap<String, String> socialHandles;
    private static String token;

    static {
        arrayKeys.add("rateAppSessions");
        booleanKeys.add("showRateAppAndroid");
        booleanKeys.add("showBanner");
        integerKeys.add("articleScrollPercentage");
        promoBannerKeys.add("bannerText");
        promoBannerKeys.add("url");
        promoBannerKeys.add("itemId");
        promoBannerKeys.add("contentType");
        socialHandles = new HashMap<>();
    }

    /**
     * Default used until a config supplies minUserPreferredBrowseNodesCount.
     */
    private int minBrowseNodesCount = 3;

    private HashMap<String, Integer[]> arrayValues = new HashMap<>();
    private HashMap<String, Boolean> booleanValues = new HashMap<>();
    private HashMap<String, Integer> integerValues = new HashMap<>();
    private HashMap<String, String> urls = new HashMap<>();

    private HashMap<String, String> stringValues = new HashMap<>();

    private MeldaBexApp app;
    private String secretKey;
    private String configUrl;

    public FeedConfig(){}

    public FeedConfig(MeldaBexApp app, String configUrl, String secretKey ) {

        this.app = app;
        this.configUrl = configUrl;
        this.secretKey = secretKey;

        // Parses only when stored JSON exists. A corrupt copy wipes the whole "feedConfig" file,
        // including config_url, cachedToken and both timestamps, while values parsed before the
        // failure stay in the maps.
        if(hasConfig()){
            SharedPreferences sp = app.getSharedPreferences("feedConfig", Context.MODE_PRIVATE);
            final String feedConfigString = sp.getString("json", null);
            try {
                parseConfig(feedConfigString);
            } catch (JSONException e) {
                Log.warn("FeedConfig", "config feed is corrupted -- clearing");
                SharedPreferences.Editor editor = app.getSharedPreferences("feedConfig", Context.MODE_PRIVATE).edit();
                editor.clear();
                editor.apply();
            }
        }
    }

    /**
     * Reuses the existing instance if there is one. Otherwise it builds one from the stored config
     * URL and the key from getFeedConfigSecretKeyJNI, then passes it to the app.
     */
    public static FeedConfig getInstance(MeldaBexApp app){

        FeedConfig config = SingletonHolder.instance;

        if(config == null) {
            String configUrl = getStoredConfigUrl(app);
            config = initInstance(app, configUrl, null);
            app.updateFeedConfig(config);
        }

        return config;
    }

    public static FeedConfig initInstance(MeldaBexApp application, String configUrl, String secretKey){

        if(secretKey == null){
            secretKey = BaseActivity.getFeedConfigSecretKeyJNI();
        }

        // An instance that already has a stored config is kept, so later calls with a different
        // URL or key have no effect while the stored JSON exists.
        if((SingletonHolder.instance == null) || (!SingletonHolder.instance.hasConfig())){
            SingletonHolder.instance = new FeedConfig(application, configUrl, secretKey);
        }

        return SingletonHolder.instance;
    }

    public static String getStoredConfigUrl(Context context){
        SharedPreferences sp = context.getSharedPreferences("feedConfig", Context.MODE_PRIVATE);
        return sp.getString("config_url", null);
    }

    public String getFullConfigUrl() {
        Log.debug("FeedConfig", "Config URL: " + configUrl);
        // The device id is always joined with '&' here, unlike getUrl, which picks '?' or '&'.
        if (app.isInternalApp()) {
            return configUrl + "&deviceid=" + app.getAppDeviceId();
        }

        return configUrl;
    }

    /**
     * Swaps the V4 version segment for the requested one, so a URL containing "4.0.1" carries
     * "5.0.1" for V5. The key must exist, because getUrl returns null otherwise.
     */
    public String getUrlForVersion(String key, ApiVersion version) {
        return getUrl(key).replace(ApiVersion.V4.getVersion(), version.getVersion());
    }

    public String getUrl(String key){

        if(urls != null && urls.containsKey(key)) {
            String url = urls.get(key);
            if (app.isInternalApp()) {
                // For internal apps the device id starts a new query ("?deviceid=") or joins an
                // existing one ("&deviceid="), depending on whether the URL already contains '?'.
                url += url != null
                        && url.indexOf('?') != -1
                        ? "&deviceid=" + app.getAppDeviceId()
                        : "?deviceid=" + app.getAppDeviceId();
            }
            return url;
        }
        else{
            return null;
        }

    }

    /**
     * Generate the url with the additional device hash from the config.
     * @param token the deviceId
     * @return {@code authURL} with the deviceId and device hash appended as query params.
     */
    public String getAuthUrl(String token) {
        String authToken = generateAuthToken(token);
        String authURL = getUrl("authURL");
        if (authURL == null) {
            return null;
        }
        // For internal apps getUrl has already added deviceid, so it is appended here only when it
        // is missing; the hash is always appended last.
        if (authURL.indexOf("deviceid") == -1) {
            authURL += "&deviceid=" + token;
        }
        authURL += "&devicehash=" + authToken;
        Log.debug("FeedConfig", "Auth URL: " + authURL);
        return authURL;
    }

    /**
     * Generate the HMAC-SHA256 hash of the deviceId with the secret key.
     * @param deviceId the deviceId for which to generate the hash.
     * @return The hash as a lowercase hex string.
     */
    private String generateAuthToken(String deviceId) {
        try {
            // Both the key and the device id are encoded with the platform default charset. Each
            // of the 32 HMAC-SHA256 output bytes becomes two hex digits, giving 64 characters.
            Key key = new SecretKeySpec(secretKey.getBytes(), "HmacSHA256");
            Mac mac = Mac.getInstance(key.getAlgorithm());
            mac.init(key);
            byte[] bytes = mac.doFinal(deviceId.getBytes());
            StringBuilder hash = new StringBuilder(bytes.length * 2);
            Formatter formatter = new Formatter(hash);
            for (byte b : bytes) {
                formatter.format("%02x", b);
            }
            formatter.close();
            return hash.toString();
        } catch (Exception e) {
            // Any failure, such as a null secret key or device id, is rethrown as an unchecked
            // exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Return the cached token stored in the shared preferences.
     * @return The cached token.
     */
    public String getToken() {
        if (TextUtils.isEmpty(token)) {
            SharedPreferences sp = app.getSharedPreferences("feedConfig", Context.MODE_PRIVATE);
            token = sp.getString("cachedToken", null);
        }

        return token;
    }

    /**
     * Parse the token from the server and store it in the shared variables and preferences.
     * @param response The response string from the auth service.
     * @return true once the response was parsed.
     * @throws JSONException If the response was not parsed correctly.
     */
    public boolean saveToken(String response) throws JSONException {
        JSONObject mainObject = new JSONObject(response);
        JSONObject object = mainObject.getJSONObject("response");
        String token = object.getString("token");
        // The static field is set even when the token is empty, but only a non-empty token is
        // persisted together with its save time, which isTokenExpired reads. A missing "response"
        // or "token" throws before anything changes.
        FeedConfig.token = token;
        if (!TextUtils.isEmpty(token)) {
            SharedPreferences sp = app.getSharedPreferences("feedConfig", Context.MODE_PRIVATE);
            sp.edit().putString("cachedToken", token).apply();
            sp.edit().putLong("tokenUpdate", System.currentTimeMillis()).apply();
        }

        return true;
    }

    public int getMinBrowseNodesCount() {
        return minBrowseNodesCount;
    }

    private boolean parseConfig(String response) throws JSONException {

        // Throws JSONException if "response" or "feeds" is missing. urls is replaced as a whole,
        // but the string, boolean, integer and array maps are only added to, so values from an
        // earlier parse remain unless a later parse overwrites them.
        JSONObject mainObject = new JSONObject(response);
        JSONObject object = mainObject.getJSONObject("response");

        JSONObject feeds = object.getJSONObject("feeds");

        HashMap<String, String> map = new HashMap<>();

        for(String key : FeedConfig.feedUrlKeys){
            map.put(key, feeds.optString(key));
        }

        urls = map;

        String hostname = object.optString("hostName");

        String exclusive = object.optString("exclusive");

        // Falls back to 3 when the key is missing or its value is not a number.
        minBrowseNodesCount = object.optInt("minUserPreferredBrowseNodesCount", 3);

        if(object.has("forceUpdate")){
            // Each forceUpdate entry is stored as a string, since getString coerces numbers and
            // booleans.
            JSONObject forceUpdate = object.getJSONObject("forceUpdate");
            JSONArray forceUpdateKeys = forceUpdate.names();
            for(int i = 0; i < forceUpdateKeys.length(); i++) {
                String key = forceUpdateKeys.getString(i);
                String value = forceUpdate.getString(key);
                stringValues.put(key, value);
            }
        }

        if(object.has("rateApp")){
            JSONObject rateApp = object.getJSONObject("rateApp");
            JSONArray rateAppKeys = rateApp.names();
            for(int i = 0; i < rateAppKeys.length(); i++){
                String key = rateAppKeys.getString(i);
                if(FeedConfig.booleanKeys.contains(key)){
                    boolean value = rateApp.getBoolean(key);
                    booleanValues.put(key, value);
                }
                if(FeedConfig.integerKeys.contains(key)){
                    int value = rateApp.getInt(key);
                    integerValues.put(key, value);
                }
                if(FeedConfig.arrayKeys.contains(key)){
                    JSONArray array = rateApp.getJSONArray(key);
                    // Entries that are not numbers become 0 through optInt; for example, [3, "x",
                    // 10] is stored as {3, 0, 10}.
                    Integer[] nativeArray = new Integer[array.length()];
                    for(int j = 0; j < array.length(); j++){
                        nativeArray[j] = array.optInt(j);
                    }
                    arrayValues.put(key, nativeArray);
                }
            }
        }

        if(object.has("promoBanner")){
            JSONObject promoBanner = object.getJSONObject("promoBanner");
            JSONArray promoBannerKeys = promoBanner.names();
            for(int i = 0; i < promoBannerKeys.length(); i++){
                String key = promoBannerKeys.getString(i);
                // Keys in promoBannerKeys are read as strings, and keys in booleanKeys, such as
                // showBanner, as booleans; any other key is skipped.
                if(FeedConfig.promoBannerKeys.contains(key)){
                    String value = promoBanner.getString(key);
                    stringValues.put(key, value);
                }
                else if(FeedConfig.booleanKeys.contains(key)){
                    boolean value = promoBanner.getBoolean(key);
                    booleanValues.put(key, value);
                }
            }
        }

        if(object.has("toggles")){
            JSONArray toggleArray = object.getJSONArray("toggles");
            if(toggleArray != null){
                Map<String, Boolean> toggleData = new HashMap<String, Boolean>();
                for(int i = 0; i < toggleArray.length(); i++){
                    JSONObject toggle = toggleArray.optJSONObject(i);
                    // Each entry must be an object with name and state; the collected map is
                    // handed to ToggleManager in a single setToggles call.
                    String name = toggle.getString("name");
                    boolean state = toggle.getBoolean("state");
                    toggleData.put(name, state);
                }
                ToggleManager.getInstance().setToggles(toggleData);
            }

        }

        if(object.has("social")) {
            final JSONObject social = object.getJSONObject("social");
            // Once "social" is present, all three handles are required; a missing one throws, and
            // during construction that clears the stored config.
            socialHandles.put("twitterHandleDefault", social.getString("twitterHandleDefault"));
            final JSONObject twitterHandleSourceHandles = social.getJSONObject("twitterHandleSourceHandles");
            socialHandles.put("MeldaBex Global Institute", twitterHandleSourceHandles.getString("MeldaBex Global Institute"));
            socialHandles.put("MeldaBex Quarterly", twitterHandleSourceHandles.getString("MeldaBex Quarterly"));
        }

        return true;
    }

    /**
     * Version strings that getUrlForVersion swaps within URLs.
     */
    public enum ApiVersion {
        V4("4.0.1"),
        V5("5.0.1");

        private String version;

        ApiVersion(String version) {
            this.version = version;
        }

        public String getVersion() {
            return version;
        }
    }

    /**
     * A missing key reads as false.
     */
    public boolean getBooleanValue(String key){
        return Boolean.TRUE.equals(booleanValues.get(key));
    }

    public HashMap<String, String> getSocialHandles() {
        return socialHandles;
    }

    public Integer[] getArrayValue(String key){
        return arrayValues.get(key);
    }

    public String getStringValue(String key){
        return stringValues.get(key);
    }

    public boolean isDeviceIdEnabled(){
        return app.isInternalApp();
    }

    /**
     * Parsing happens first, so a response that fails to parse throws before it is stored, and the
     * previously stored JSON is kept. last_update feeds isConfigFresh.
     */
    public boolean saveConfig(String response) throws JSONException {

        parseConfig(response);

        SharedPreferences.Editor editor = app.getSharedPreferences("feedConfig", Context.MODE_PRIVATE).edit();
        editor.putString("json", response);
        editor.putLong("last_update", System.currentTimeMillis());
        editor.apply();

        return true;
    }

    public String getPlainText(String key){
        String value = stringValues.get(key);
        // HTML markup is rendered to text and trimmed; a missing key returns null.
        return (value != null) ? Html.fromHtml(value).toString().trim() : value;
    }

    /**
     * Check if the token was saved more than 10 minutes ago, or never. If so, it's
     * expired.
     * @return True if expired, false otherwise.
     */
    public boolean isTokenExpired() {
        SharedPreferences sp = app.getSharedPreferences("feedConfig", Context.MODE_PRIVATE);
        long timeSaved = sp.getLong("tokenUpdate", -1L);
        if (timeSaved == -1L) return true;
        return (System.currentTimeMillis() - timeSaved) > 600000L;
    }

    public String getUserServiceUrl(String path) {
        // The path is appended with no separator, so the leading slash is required.
        if(!path.startsWith("/")) {
            throw new RuntimeException("User service path must start with / e.g /users/10");
        }

        return this.urls.get("UserServiceBaseURL") + path;
    }

    public boolean isConfigFresh() {

        // The config counts as fresh only when a token is in memory and the config was saved less
        // than 120000 ms (2 minutes) ago. A config that was never saved (-1) is stale.
        if(FeedConfig.token == null) return false;

        SharedPreferences sp = app.getSharedPreferences("feedConfig", Context.MODE_PRIVATE);
        long lastUpdate = sp.getLong("last_update", -1L);
        return lastUpdate != -1L && System.currentTimeMillis() - lastUpdate < 120000L;
    }

    /**
     * Returns <code>true</code> if this FeedConfig is effectively "configured". This is
     * <code>true</code> only if the JSON key has a value.
     *
     * @return true if this object is configured, false otherwise
     */
    public boolean hasConfig() {
        // Checks only that the key exists, not that its JSON still parses.
        SharedPreferences sp = app.getSharedPreferences("feedConfig", Context.MODE_PRIVATE);
        return sp.contains("json");
    }

}
