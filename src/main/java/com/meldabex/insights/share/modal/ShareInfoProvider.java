/*
 * Wraps the platform PackageManager to list activities that accept plain-text ACTION_SEND intents,
 * each wrapped with the same manager, and offers an HTML-to-plain-text helper used when building
 * share strings.
 */
package com.meldabex.insights.share.modal;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.Html;
import android.text.Spanned;

import com.meldabex.insights.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareInfoProvider {

    private PackageManager packageManager;

    public ShareInfoProvider(PackageManager packageManager) {
        this.packageManager = packageManager;
    }


    /**
     * Returns an empty string for input StringUtils.isEmpty rejects; otherwise parses with
     * Html.fromHtml and keeps only the text, dropping tags and turning entities into characters.
     */
    public String stripHtml(String html) {
        if (StringUtils.isEmpty(html)) {
            return "";
        }
        Spanned spanned = Html.fromHtml(html);
        return spanned.toString();
    }

    public List<ResolveInfoWrapper> queryShareTargets() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
        List<ResolveInfoWrapper> wrappers = new ArrayList<ResolveInfoWrapper>();
        for (ResolveInfo info : resolveInfos) {
            ResolveInfoWrapper wrapper = new ResolveInfoWrapper(info, packageManager);
            wrappers.add(wrapper);
        }
        return wrappers;
    }

}
