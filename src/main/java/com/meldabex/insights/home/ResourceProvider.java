/*
 * Wraps a Context so callers can read strings, integers, the private preferences file, the app
 * device id, network state and share texts without calling Android APIs directly. Each method
 * reads through the stored context on every call.
 */
package com.meldabex.insights.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;

import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.R;
import com.meldabex.insights.tools.StringUtils;
import com.meldabex.insights.util.NetworkUtils;

public class ResourceProvider
{

    private Context context;
    public ResourceProvider(Context context) {
        this.context = context;
    }

    public String getStringResource(int id) {
        return context.getString(id);

    }
    public int getIntegerResource(int id) {
        return context.getResources().getInteger(id);

    }

    public SharedPreferences getAppPreferences() {

        // Every caller gets the same private preferences file, named mck_insights_shared_prefs.
        return context.getSharedPreferences("mck_insights_shared_prefs", Context.MODE_PRIVATE);
    }
    public String getAppIdentifier() {
        // The application context must be a MeldaBexApp, or the cast throws ClassCastException.
        return ((MeldaBexApp) context.getApplicationContext()).getAppDeviceId();
    }
    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(context);

    }
    public Context getContext() {
        return context;

    }
    public String stripHtml(final String text) {
        // Text that StringUtils.isEmpty treats as empty is returned unchanged. Anything else is
        // parsed as HTML, so "<b>Hi</b> &amp; bye" becomes "Hi & bye".
        if (StringUtils.isEmpty(text)) {
            return text;
        }
        return Html.fromHtml(text).toString();
    }
    public String getShareSubject()
    {
        return (context.getString(R.string.share_subject));
    }

    public String getShareShortText(boolean isHtml) {

        // isHtml selects the formatted string resource; false selects the plain-text variant. The
        // long text below follows the same rule.
        return isHtml ? context.getString(R.string.share_text_shortformat)
                : context.getString(R.string.share_text_shortformat_nohtml);
    }

    public String getShareLongText(boolean isHtml) {

        return isHtml ? context.getString(R.string.share_text_longformat)
                : context.getString(R.string.share_text_longformat_nohtml);
    }
}
