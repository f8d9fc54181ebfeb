// Describes the active network connection for network breadcrumbs.
package com.crittercism.internal;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class Breadcrumbs {

    private Breadcrumbs() {
    }

    /** Type name of the active network ("WIFI", "MOBILE"...), or "unknown". */
    public static String getConnectionInfo(ConnectivityManager connectivityManager) {
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return info == null ? "unknown" : info.getTypeName();
    }
}
