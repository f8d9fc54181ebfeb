// Stand-in for Crittercism's public API class com.crittercism.app.Crittercism (crash reporting SDK no
// registry serves here): logs breadcrumbs and handled exceptions and hands them on to the SDK's internal part
// (com.crittercism.internal.EventRecorder), set up on first use for the running application; its intake host
// and app id are the settings crittercism_intake_url and crittercism_app_id (res/values/settings.xml).
package com.crittercism.app;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.crittercism.internal.AppInfo;
import com.crittercism.internal.ClientConfig;
import com.crittercism.internal.EventRecorder;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.UUID;

public final class Crittercism {

    private static final String TAG = "Crittercism";
    private static Application sApp;

    private static EventRecorder sRecorder;

    private Crittercism() {
    }

    /** The internal part for the running application. */
    public static synchronized EventRecorder recorder() {
        // Unlike the real SDK, which is started by Crittercism.initialize, this stub starts itself
        // on first use from the app's string settings and starts again whenever the application
        // object changes.
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app != null && app != sApp) {
                ClientConfig client = new ClientConfig();
                client.appId = setting(app, "crittercism_app_id");
                client.appVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
                AppInfo info = new AppInfo();
                info.hostUrl = new URL(setting(app, "crittercism_intake_url"));
                info.appId = client.appId;
                info.appVersion = client.appVersion;
                info.appName = app.getPackageName();
                info.deviceUuid = UUID.nameUUIDFromBytes(app.getPackageName().getBytes()).toString();
                info.deviceModel = Build.MODEL;
                info.libraryVersion = "5.8.10";
                info.systemName = "android";
                info.systemVersion = Build.VERSION.RELEASE;
                info.locale = Locale.getDefault().toString();
                sRecorder = new EventRecorder(new File(app.getFilesDir(), "com.crittercism"), client, info);
                sApp = app;
            }
        } catch (ReflectiveOperationException | MalformedURLException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Crittercism cannot start", e);
        }
        return sRecorder;
    }

    private static String setting(Application app, String name) {
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    public static synchronized void leaveBreadcrumb(String breadcrumb) {
        Log.i(TAG, "breadcrumb: " + breadcrumb);
        recorder().leaveBreadcrumb(String.valueOf(breadcrumb));
    }

    public static synchronized void logHandledException(Throwable throwable) {
        Log.w(TAG, "handled exception", throwable);
        recorder().logHandledException(throwable);
    }
}
