// Stand-in for the Brightcove player SDK (com.brightcove.player), which no registry serves here:
// looks a video up over HTTP. The base URL is the app's string resource "brightcove_url" (read by
// name, a library cannot see the app's R); the video id is appended and the policy key is sent in
// the BCOV-Policy header. The request runs on OkHttp's background thread, the listener is called
// on the main thread.
package com.brightcove.player.edge;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Video;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Catalog {

    private static final OkHttpClient sClient = new OkHttpClient();

    private final EventEmitter mEventEmitter;
    /**
     * This stub stores the account id but never reads it: the request path is the app's
     * brightcove_url string plus the video id. Brightcove's Catalog instead puts the account id in
     * its playback API path.
     */
    private final String mAccountId;
    private final String mPolicyKey;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public Catalog(EventEmitter eventEmitter, String accountId, String policyKey) {
        mEventEmitter = eventEmitter;
        mAccountId = accountId;
        mPolicyKey = policyKey;
    }

    public void findVideoByID(String videoId, final VideoListener listener) {
        Request request;
        try {
            request = new Request.Builder()
                    .url(baseUrl() + videoId)
                    .header("BCOV-Policy", mPolicyKey == null ? "" : mPolicyKey)
                    .build();
        } catch (RuntimeException e) {
            mMainHandler.post(() -> listener.onError("Bad catalog request: " + e.getMessage()));
            return;
        }
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mMainHandler.post(() -> listener.onError(String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        final String error = "HTTP " + response.code();
                        mMainHandler.post(() -> listener.onError(error));
                        return;
                    }
                    final Video video = parseVideo(new JSONObject(body.string()));
                    mMainHandler.post(() -> listener.onVideo(video));
                } catch (IOException | JSONException e) {
                    mMainHandler.post(() -> listener.onError(String.valueOf(e.getMessage())));
                }
            }
        });
    }

    private static String baseUrl() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            int id = app.getResources().getIdentifier("brightcove_url", "string", app.getPackageName());
            return app.getString(id);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }

    private static Video parseVideo(JSONObject json) throws JSONException {
        Map<DeliveryType, List<String>> sources = new EnumMap<>(DeliveryType.class);
        JSONArray array = json.optJSONArray("sources");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject source = array.getJSONObject(i);
            String src = source.optString("src");
            String type = source.optString("type") + " " + source.optString("container");
            DeliveryType deliveryType = type.contains("mpegURL") || src.contains(".m3u8") ? DeliveryType.HLS
                    : type.contains("dash") || src.contains(".mpd") ? DeliveryType.DASH
                    : type.contains("MP4") || type.contains("mp4") || src.contains(".mp4") ? DeliveryType.MP4
                    : DeliveryType.UNKNOWN;
            List<String> list = sources.get(deliveryType);
            if (list == null) {
                list = new ArrayList<>();
                sources.put(deliveryType, list);
            }
            list.add(src);
        }
        return new Video(json.getString("id"), json.optInt("duration", 0), sources);
    }
}
