/*
 * Builds the list of share targets for a web page and the text each one will send. loadShareApps
 * takes the plain-text send targets from ShareInfoProvider, pushes a separate clipboard entry into
 * a BehaviorSubject, then turns each target into an AppEntity with a rank, a category and a share
 * text. Email apps use the long-text resource; others go through buildShareText, which can call a
 * URL-shortening service synchronously. The rank and category tables are parsed once in the
 * constructor.
 */
package com.meldabex.insights.share.modal;

import com.meldabex.insights.api.ApiClient;
import com.meldabex.insights.home.ResourceProvider;
import com.meldabex.insights.toolbar.WebPageMetadata;
import com.meldabex.insights.util.Log;
import com.meldabex.shareproviders.ShareUtils;
import com.meldabex.shareproviders.ShortUrlApi;
import com.meldabex.shareproviders.ShortUrlRequest;
import com.meldabex.shareproviders.ShortUrlResponse;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class ShareSheetRepository {
    private ResourceProvider resourceProvider;
    private ShareInfoProvider shareInfoProvider;
    private BehaviorSubject<AppEntity> clipboardEntrySubject;
    private JSONObject packageRanks;
    private JSONObject categoryPatterns;
    private ApiClient apiClient;

    public ShareSheetRepository(ResourceProvider resourceProvider, ShareInfoProvider shareInfoProvider, ApiClient apiClient) {
        // A JSONException from either literal is only logged, leaving the later tables null.
        try {
            this.apiClient = apiClient;
            this.resourceProvider = resourceProvider;
            this.shareInfoProvider = shareInfoProvider;
            clipboardEntrySubject = BehaviorSubject.create();
            // Keys are substrings of a package name, values are sort ranks where lower sorts
            // first.
            packageRanks = new JSONObject("{  \"linkedin\": 1,  \"twitter\": 2,  \"whatsapp\": 3,  \"android.gm\": 4,  \"mail\": 5,  \"facebook\": 6,  \"telegram\": 7}");
            // Keys are regular expressions searched anywhere in the package name, values are
            // category names that categoryFor lowercases.
            categoryPatterns = new JSONObject("{  \".*(linkedin|droidin).*\": \"LinkedIn\",  \".*(tweet|twitter).*\": \"Twitter\",  \"whatsapp\": \"WhatsApp\",  \".*facebook.*\": \"Facebook\",  \".google.android.apps.plus\": \"GooglePlus\"}");

        } catch (JSONException e) {
            Log.error("ShareSheetRepository", e.getLocalizedMessage());
        }
    }

    public Observable<List<AppEntity>> loadShareApps(WebPageMetadata metadata) {
        // queryShareTargets runs as soon as this method is called, on the calling thread;
        // subscribeOn only moves the flatMap work, including any shortening requests, to the io
        // scheduler.
        return Observable.just(shareInfoProvider.queryShareTargets())
                .subscribeOn(Schedulers.io())
                .flatMap(resolveInfoWrappers -> {
                    // The clipboard entry is emitted before the app list; it has no category, so
                    // buildShareText is asked with a null category.
                    AppEntity clipboardEntry = new AppEntity().newBuilder().buildClipboardEntry();
                    clipboardEntry.setShareText(buildShareText(metadata, clipboardEntry.getCategory()));
                    clipboardEntrySubject.onNext(clipboardEntry);
                    List<AppEntity> entities = new ArrayList<>();
                    for (ResolveInfoWrapper resolveInfoWrapper : resolveInfoWrappers) {
                        AppEntity.Builder builder = new AppEntity().newBuilder()
                                .setSubject(String.format(resourceProvider.getShareSubject(), shareInfoProvider.stripHtml(metadata.getTitle())))
                                .setTitle(shareInfoProvider.stripHtml(metadata.getTitle()))
                                .setSortOrder(rankFor(resolveInfoWrapper.getPackageName()))
                                .setCategory(categoryFor(resolveInfoWrapper.getPackageName()));
                        AppEntity appEntity = builder.fromResolveInfo(resolveInfoWrapper);
                        String shareText;
                        // Email apps get the long-text resource filled with the stripped title,
                        // stripped description, page URL tagged cid=eml-app and a fixed package
                        // string, with no link shortening.
                        if (appEntity.isEmailApp()) {
                            String shareEmailBody = resourceProvider.getShareLongText(false);
                            String longUrl = metadata.getUrl() + "?cid=eml-app";
                            shareText = String.format(shareEmailBody, shareInfoProvider.stripHtml(metadata.getTitle()), shareInfoProvider.stripHtml(metadata.getDescription()), longUrl, "com.example.readerapp");
                        } else {
                            shareText = buildShareText(metadata, appEntity.getCategory());
                        }
                        appEntity.setShareText(shareText);
                        // Hidden entities, such as a system "Copy to clipboard" target, still get
                        // share text built but are left out of the list.
                        if (!appEntity.isHidden()) {
                            entities.add(appEntity);
                        }
                    }
                    // Ascending by rank; Collections.sort is stable, so targets with equal rank,
                    // such as all unranked ones, keep query order.
                    Collections.sort(entities, (entity1, entity2) -> entity1.getSortOrder() - entity2.getSortOrder());

                    return Observable.just(entities);
                });
    }

    public BehaviorSubject<AppEntity> getClipboardEntrySubject() {
        return clipboardEntrySubject;
    }

    /**
     * Once completed, the subject ignores later onNext calls from loadShareApps.
     */
    public void complete() {
        clipboardEntrySubject.onComplete();
    }

    private String buildShareText(WebPageMetadata metadata, String category) throws JSONException {
        String shareShortText = resourceProvider.getShareShortText(false);
        String longUrl = metadata.getUrl() + "?cid=soc-app";
        if (metadata.toSocialJson().has(category)) {
            String text = metadata.toSocialJson().getString(category);
            text = text.replace("[[URL]]", String.format("[[%s]]", longUrl)).replace("[[TITLE]]", metadata.getTitle());
            // The first [[...]] placeholder holds the link to shorten
            Pattern pattern = Pattern.compile("\\[\\[(.*?)]]");
            Matcher matcher = pattern.matcher(text);
            if (matcher.find()) {
                longUrl = matcher.group(1);
                HashMap<String, String> header = new HashMap<>();
                header.put("Content-Type", "application/json");
                header.put("Authorization", ShareUtils.getBitlyAccessTokenJNI());
                ShortUrlRequest shortUrlRequest = new ShortUrlRequest();
                shortUrlRequest.setLongUrl(longUrl);
                String shortUrl;
                // A blocking call; an unsuccessful response, an empty body or an IOException all
                // fall back to the long URL, so the brackets are removed either way.
                try {
                    Response<ShortUrlResponse> response = apiClient.getRetrofitBuilder().baseUrl(ShareUtils.getBitlyBaseUrlJNI()).build().create(ShortUrlApi.class).shortenUrl(shortUrlRequest, header).execute();
                    ShortUrlResponse shortUrlResponse = response.body();

                    if (response.isSuccessful() && shortUrlResponse != null) {
                        shortUrl = shortUrlResponse.getLink();
                    } else {
                        shortUrl = longUrl;
                    }
                } catch (IOException e) {
                    Log.error("ShareSheetRepository", e.getLocalizedMessage());
                    shortUrl = longUrl;
                }
                text = text.replace(String.format("[[%s]]", longUrl), shortUrl);
            }
            return shareInfoProvider.stripHtml(text);
        } else {
            return String.format(shareShortText, shareInfoProvider.stripHtml(metadata.getTitle()), longUrl);
        }
    }

    /**
     * Returns the rank of the first key found inside the package name, e.g. "com.whatsapp" gives
     * 3; with no key found it returns the table size plus one, 8 here, so unranked targets sort
     * last.
     */
    private int rankFor(String packageName) throws JSONException {
        Iterator<String> iterator = packageRanks.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (packageName.contains(key)) {
                return packageRanks.getInt(key);
            }
        }
        return packageRanks.length() + 1;
    }

    /**
     * Returns the lowercased value of the first pattern found in the package name, e.g.
     * "com.twitter.android" gives "twitter"; a null or unmatched name gives "Other", which is not
     * lowercased.
     */
    private String categoryFor(String packageName) throws JSONException {
        if (packageName != null) {
            Iterator<String> iterator = categoryPatterns.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (Pattern.compile(key).matcher(packageName).find()) {

                    return categoryPatterns.getString(key).toLowerCase();
                }
            }
        }
        return "Other";
    }


}
