/*
 * Sends one tracking call for a clicked smart link. The link's scid and rlid parameters go into a
 * SmartLinkDataBuilder, and its JSON is posted to the tracking URL from resources. The request
 * carries the builder's access key and an HMAC-SHA256 signature of that exact JSON. The call goes
 * through OkHttp's execute, so it blocks the calling thread, and any status other than success is
 * thrown as an IOException.
 */
package com.meldabex.insights.home;

import android.net.Uri;

import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.R;
import com.meldabex.insights.home.event.SmartLinkDataBuilder;
import com.meldabex.insights.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Reports a click on a smart link (e-mail campaign link) to the link tracking service.
 */
public class SmartLinkTracker {

    private final OkHttpClient client;
    private final SmartLinkDataBuilder dataBuilder;

    public SmartLinkTracker(OkHttpClient client, SmartLinkDataBuilder dataBuilder) {
        this.client = client;
        this.dataBuilder = dataBuilder;
    }

    /**
     * @param query the raw query of the clicked link; its "scid" and "rlid" parameters identify the
     *              campaign message and the recipient's link.
     */
    public void trackClick(String query) throws Exception {
        // The "?" prefix makes Uri treat the string as a query: "scid=12&rlid=34" yields scid "12"
        // and rlid "34", and a missing parameter gives null.
        Uri link = Uri.parse("?" + query);
        dataBuilder.setServiceCommunicationId(link.getQueryParameter("scid"));
        dataBuilder.setRecipientLinkId(link.getQueryParameter("rlid"));
        String json = dataBuilder.buildJson();

        // The signature covers the same JSON string that is sent as the body, so the receiver can
        // recompute it over the bytes it gets.
        Request request = new Request.Builder()
                .url(MeldaBexApp.getAppContext().getString(R.string.smart_link_track_url))
                .header("X-Access-Key", dataBuilder.getAccessKey())
                .header("X-Signature", sign(json, dataBuilder.getSignatureKey()))
                .post(RequestBody.create(json, MediaType.get(dataBuilder.getContentType())))
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Smart link tracking failed: HTTP " + response.code());
            }
            Log.debug("SmartLinkTracker", "Smart link click tracked");
        }
    }

    private static String sign(String payload, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(payload.getBytes(StandardCharsets.UTF_8))) {
            // Each MAC byte becomes two lowercase hex digits, negative bytes included, so the
            // 32-byte HMAC-SHA256 result becomes a 64-character string.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
