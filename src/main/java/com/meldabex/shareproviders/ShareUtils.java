/*
 * Helpers for social sharing: they read bit.ly settings from string resources, map a target app's
 * package name to a site label, and open the system share chooser for plain text. Every method is
 * static and works on its own, with no shared state.
 */
package com.meldabex.shareproviders;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.R;
import com.meldabex.insights.util.Log;

/**
 * this class contains different methods that helps in utility of social sharing
 *
 */
public class ShareUtils {

  static {
    String[] twitterPackages = new String[]{
        "twit",
        "org.buffer.android",
        "com.alphascope",
        "twipple",
        "tweecha",
        "com.dotsandlines.carbon",
        "tweedle",
        "echofon",
        "net.janesoft.janetter.android",
        "touiteur",
        "twidroid",
        "twitter",
        "hootsuite",
        "tweet",
        "com.alanjeon.twitplus"
    };

    String[] otherPackages = new String[]{
        "com.alanjeon.twitplus",
        "com.android.mms",
        "com.dotsandlines.carbon",
        "com.echofon",
        "com.facebook",
        "com.google.android.apps.googlevoice",
        "com.google.android.apps.plus",
        "com.handmark.tweetcaster",
        "com.levelup.touiteur",
        "com.motorola.blur.conversations",
        "com.seesmic",
        "com.skype",
        "com.spartanbits",
        "com.spartancoders",
        "com.thedeck.android.app",
        "com.twidroid",
        "com.twitter.android",
        "com.whatsapp",
        "com.yokemessenger",
        "hootsuite", "tweet",
        "net.janesoft.janetter.android",
        "com.linkedin.android"
    };

    String[] emailPackages = new String[]{
        "com.android.email",
        "com.fsck.k9",
        "com.google.android.gm",
        "com.hotmail.Z7",
        "com.kaitenmail",
        "com.pollotech.hotmail",
        "com.yahoo.mobile.client.android.mail",
        "mail",
        "org.kman.AquaMail",
    };
  }

  // The bit.ly settings the original build kept in a native library are settings (res/values/settings.xml).
  public static String getBitlyBaseUrlJNI() {
    // Reads the bitly_base_url string resource through the application context that MeldaBexApp
    // returns.
    return MeldaBexApp.getAppContext().getString(R.string.bitly_base_url);
  }

  public static String getBitlyAccessTokenJNI() {
    return MeldaBexApp.getAppContext().getString(R.string.bitly_access_token);
  }


  /**
   * Gets the social site name.
   *
   * @param packageName the package name of the app shared with
   * @return the social site name
   */
  public static String getSocialSiteName(String packageName) {
    Log.debug("com.meldabex.shareproviders.ShareUtils", "getSocialSiteName()");
    // Index 5, "Other", is the default: it is returned for null or empty names and for names that
    // no pattern matches.
    int n = 5;
    String [] siteNames = new String[8];
    siteNames[0] = "Facebook";
    siteNames[1] = "Twitter";
    siteNames[2] = "EMail";
    siteNames[3] = "LinkedIn";
    siteNames[4] = "GooglePlus";
    siteNames[5] = "Other";
    siteNames[6] = "Gmail";
    siteNames[7] = "WhatsApp";
    if ((TextUtils.isEmpty(packageName)) || ("".equalsIgnoreCase(packageName))) {
      n = 5;
    } else {
      // Checks run in order and the first match wins, so a name containing both "twitter" and
      // "mail" gives "Twitter". matches() must cover the whole string, hence the leading and
      // trailing ".*". For example, "com.twitter.android" matches the second pattern and returns
      // "Twitter".
      if (packageName.matches(".*facebook.*")) {
        n = 0;
      } else if (packageName.matches(".*(tweet|twitter).*")) {
        n = 1;
      } else if (packageName.matches(".*(mail|outlook).*")) {
        n = 2;
      } else if (packageName.matches(".*(linkedin|droidin).*")) {
        n = 3;
      } else if (packageName.contains(".google.android.apps.plus")) {
        n = 4;
      } else if (packageName.contains("whatsapp")) {
        n = 7;
      }
    }
    return siteNames[n];
  }

  /**
   * Share text on social network
   * @param text Text to be shared.
   * @param context : the context
   */
  public static void shareText(String text, Context context) {

    Intent sendIntent = new Intent(Intent.ACTION_SEND);
    // The plain text type limits the chooser to apps that accept plain text sends.
    sendIntent.setType("text/plain");

    // add a subject
    sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "From Example App");

    sendIntent.putExtra(Intent.EXTRA_TEXT, text);

    Intent chooserIntent = Intent.createChooser(sendIntent, "Select app to share");
    // NEW_TASK lets startActivity succeed when the context is not an Activity, such as the
    // application context. setFlags replaces the chooser intent's flags instead of adding to them.
    chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(chooserIntent);

  }


}
