/*
 * Shows a URL in the view and separately downloads the same page with OkHttp on an io thread to
 * collect its meta tags. Each tag's name or property becomes a key, and its decoded content
 * becomes the value in a JSON object. The object's string form is delivered to the view on the
 * main thread. The subscription is kept so dispose can cancel a fetch that is still running.
 */
package com.meldabex.insights.browser;

import android.text.Html;

import com.meldabex.insights.util.Log;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBrowserPresenter {

    /**
     * Matches each whole meta tag, ignoring case; the two patterns below are then run inside each
     * match.
     */
    private static final Pattern META_TAG = Pattern.compile("<meta\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern META_NAME = Pattern.compile("\\b(?:name|property)\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);
    /**
     * Group 2 holds a double-quoted value and group 3 a single-quoted one; exactly one of them is
     * set when the pattern matches.
     */
    private static final Pattern META_CONTENT = Pattern.compile("\\bcontent\\s*=\\s*(\"([^\"]*)\"|'([^']*)')", Pattern.CASE_INSENSITIVE);

    private static final OkHttpClient httpClient = new OkHttpClient();

    protected WebBrowserView view;
    private Disposable disposable;

    public WebBrowserPresenter(WebBrowserView view) {
        this.view = view;
    }

    /**
     * Shows the page in the web view and reads the page metadata (its meta tags) for the toolbar.
     */
    public void loadPage(String url) {
        view.showPage(url);
        disposable = Observable.fromCallable(() -> readMetadata(url))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::showPageMetadata,
                        throwable -> Log.error("WebBrowserPresenter", "Error while reading page metadata - " + throwable));
    }

    public void dispose() {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    private String readMetadata(String url) throws IOException, JSONException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = httpClient.newCall(request).execute()) {
            JSONObject metadata = new JSONObject();
            // A failed status or a missing body leaves the object empty, so the view gets "{}".
            if (response.isSuccessful() && response.body() != null) {
                Matcher tags = META_TAG.matcher(response.body().string());
                while (tags.find()) {
                    Matcher name = META_NAME.matcher(tags.group());
                    Matcher content = META_CONTENT.matcher(tags.group());
                    if (name.find() && content.find()) {
                        String value = content.group(2) != null ? content.group(2) : content.group(3);
                        // Example: a tag with property="og:title" and content='A &amp; B' gives
                        // "og:title": "A & B"; a later tag with the same name replaces the earlier
                        // value.
                        metadata.put(name.group(1), Html.fromHtml(value).toString());
                    }
                }
            }
            return metadata.toString();
        }
    }
}
