/*
 * Supplies the identity-provider client id and name from string resources through the application
 * context, and the BrightCove policy key and URL from static methods of BaseActivity; each call
 * reads the value again.
 */
package com.meldabex.insights.homenew;

import com.meldabex.insights.BaseActivity;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.R;

/** Client ids and keys, from the app's settings (res/values/settings.xml). */
public class SecretProvider {

    public String getIdpClientId() {
        return MeldaBexApp.getAppContext().getString(R.string.idp_client_id);
    }

    public String getIdpClientName() {
        return MeldaBexApp.getAppContext().getString(R.string.idp_client_name);
    }

    public String getBrightCovePolicyKey() {
        return BaseActivity.getBrightCovePolicyKeyJNI();
    }

    public String getBrightCoveUrl() {
        return BaseActivity.getBrightCoveURLJNI();
    }
}
