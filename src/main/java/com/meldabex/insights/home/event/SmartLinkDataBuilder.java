/*
 * Collects the ids of a tracked link and turns some of them into a JSON body, along with a fixed
 * host, a fixed content type and the caller's access and signature keys. Callers set the link ids
 * through the setters before calling buildJson, which reads them at the moment it runs.
 */
package com.meldabex.insights.home.event;

import android.os.Build;

import com.meldabex.insights.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartLinkDataBuilder {

    private String accessKey;
    private String signatureKey;
    private String serviceCommunicationId;
    private String recipientLinkId;
    private String recipientName;
    private String linkName;
    /**
     * Read once from the device's model name when the builder is created.
     */
    private String deviceModel = Build.MODEL;

    public SmartLinkDataBuilder(String accessKey, String signatureKey) {
        this.accessKey = accessKey;
        this.signatureKey = signatureKey;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getSignatureKey() {
        return signatureKey;
    }

    public String getHost() {
        return "mobile.harmony.epsilon.com";
    }

    public String getContentType() {
        return "application/json; charset=utf-8";
    }

    /**
     * Of the values set through the setters, only serviceCommunicationId and recipientLinkId go
     * into the JSON; recipientName and linkName are held but never written here. A field that is
     * still null when this runs is left out, because Android's JSONObject.put drops the key for a
     * null value.
     */
    public String buildJson() {
        // Stays empty if a put fails, so callers get an empty string instead of an exception.
        String strSerializedTrackerData = "";
        JSONObject jsonSerializedTrackerData = new JSONObject();
        try {
            jsonSerializedTrackerData.put("appId", "YOUR_APP_ID");
            jsonSerializedTrackerData.put("osName", "Android");
            jsonSerializedTrackerData.put("serviceCommunicationId", this.serviceCommunicationId);
            jsonSerializedTrackerData.put("recipientLinkId", this.recipientLinkId);
            jsonSerializedTrackerData.put("deviceModel", this.deviceModel);
            strSerializedTrackerData = jsonSerializedTrackerData.toString();
        } catch (JSONException e) {
            Log.info("SmartLinkDataBuilder", "JSON Error...");
            Log.error("SmartLinkDataBuilder", e.getLocalizedMessage());
        }

        return strSerializedTrackerData;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public void setRecipientLinkId(String recipientLinkId) {
        this.recipientLinkId = recipientLinkId;
    }

    public void setServiceCommunicationId(String serviceCommunicationId) {
        this.serviceCommunicationId = serviceCommunicationId;
    }
}
