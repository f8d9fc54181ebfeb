/*
 * Pairs a resolved activity entry with the package manager so callers can read its class, package,
 * icon and label without holding the manager.
 */
package com.meldabex.insights.share.modal;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

public class ResolveInfoWrapper {

    private ResolveInfo resolveInfo;
    private PackageManager packageManager;

    public ResolveInfoWrapper(ResolveInfo resolveInfo, PackageManager packageManager) {
        this.resolveInfo = resolveInfo;
        this.packageManager = packageManager;
    }

    public String getClassName() {
        return resolveInfo.activityInfo.name;
    }

    public String getPackageName() {
        return resolveInfo.activityInfo.packageName;
    }

    /**
     * The icon is loaded through the manager on every call and is not cached here.
     */
    public Drawable getIcon() {
        return resolveInfo.loadIcon(packageManager);
    }

    public String getLabel() {
        // loadLabel returns a CharSequence, which String.valueOf turns into a String.
        return String.valueOf(resolveInfo.loadLabel(packageManager));
    }
}
