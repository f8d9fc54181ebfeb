// Stand-in for Snooper (com.prateekj.snooper), an HTTP call inspector no registry serves here:
// keeps the recently recorded HTTP calls; onShake() shows them (in the log; no inspector screen).
package com.prateekj.snooper;

import android.util.Log;

import com.prateekj.snooper.networksnooper.model.HttpCall;

import java.util.ArrayList;
import java.util.List;

public class AndroidSnooper {

    private static final String TAG = "AndroidSnooper";
    private static final int MAX_CALLS = 200;

    /** Kotlin-style companion: AndroidSnooper.Companion.getInstance(). */
    public static final Companion Companion = new Companion();

    private static AndroidSnooper sInstance;

    private final List<HttpCall> mCalls = new ArrayList<>();

    private AndroidSnooper() {
    }

    public static final class Companion {
        private Companion() {
        }

        public AndroidSnooper getInstance() {
            synchronized (AndroidSnooper.class) {
                if (sInstance == null) {
                    sInstance = new AndroidSnooper();
                }
                return sInstance;
            }
        }
    }

    public synchronized long record(HttpCall httpCall) {
        if (mCalls.size() == MAX_CALLS) {
            mCalls.remove(0);
        }
        mCalls.add(httpCall);
        return mCalls.size();
    }

    /** The recorded calls, oldest first. */
    public synchronized List<HttpCall> getRecordedCalls() {
        return new ArrayList<>(mCalls);
    }

    /** Shows the recorded calls. */
    public void onShake() {
        List<HttpCall> calls = getRecordedCalls();
        Log.i(TAG, calls.size() + " recorded HTTP calls");
        for (HttpCall call : calls) {
            Log.i(TAG, call.toString());
        }
    }
}
