/*
 * Holds the page metadata that arrives as JSON, mapped by Gson through the serialized names. It is
 * Serializable so that it can travel in a Bundle, as the share sheet reads it. It also derives
 * display values from the raw fields: a social handle per source, a joined author list, a
 * reformatted date, the image file extension and a cleaned URL.
 */
package com.meldabex.insights.toolbar;

import com.google.gson.annotations.SerializedName;
import com.meldabex.insights.tools.StringUtils;
import com.meldabex.insights.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPageMetadata implements Serializable {

    @SerializedName("sid")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("itemdate")
    private String displayDate;

    @SerializedName("description")
    private String description;

    @SerializedName("url")
    private String url;

    /**
     * The alternate names let either capitalisation of the key populate this field.
     */
    @SerializedName(value = "Authors-Name", alternate = {"authors-name"})
    private String author;

    @SerializedName(value = "contentType", alternate = {"contenttype"})
    private String contentType;

    @SerializedName("image")
    private String thumbnail;

    @SerializedName("mobileready")
    private boolean isMobileReady;

    @SerializedName("articlesource")
    private String articleSource;

    /**
     * Not in the JSON payload. It is filled after parsing through setSocialVerbiage.
     */
    private HashMap<String, String> socialVerbiage = new HashMap<>();

    private String cookies;

    /**
     * Picks the social handle by article source. A null source becomes "null" through
     * String.valueOf, so it falls through to the default handle. The result is null when the
     * chosen key is missing from the map.
     */
    public JSONObject toSocialJson() throws JSONException {
        JSONObject json = new JSONObject();
        String textBody;
        if (String.valueOf(articleSource).equals("MGI Research")) {
            textBody = socialVerbiage.get("MeldaBex Global Institute");
        } else if (String.valueOf(articleSource).equals("MeldaBex Quarterly")) {
            textBody = socialVerbiage.get("MeldaBex Quarterly");
        } else {
            textBody = socialVerbiage.get("twitterHandleDefault");
        }
        json.put("twitter", textBody);
        return json;
    }

    /**
     * Splits on "|" and joins with commas, using "and" before the last name. For example, "A|B|C"
     * gives "A, B and C", "A|B" gives "A and B", and an empty or null author gives "".
     */
    public String getAuthorsText() {
        if (StringUtils.isEmpty(this.author)) {
            return "";
        }
        String[] authors = this.author.split("\\|");
        if (authors.length == 1) {
            return authors[0];
        }
        StringBuilder authorsText = new StringBuilder();
        authorsText.append(authors[0]);
        for (int i = 1; i < authors.length; i++) {
            authorsText.append((i < authors.length - 1) ? ", " : " and ");
            authorsText.append(authors[i]);
        }
        return authorsText.toString();
    }

    public void setCookies(String cookies) {
        this.cookies = cookies;
    }

    /**
     * Copies the entries into this object's own map, so later changes to the caller's map have no
     * effect here.
     */
    public void setSocialVerbiage(HashMap<String, String> socialVerbiage) {
        this.socialVerbiage.clear();
        this.socialVerbiage.putAll(socialVerbiage);
    }

    public String getContentType() {
        return this.contentType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCookies() {
        return this.cookies;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Converts the ISO-style text, with a literal Z and 12-hour hh fields, into month/day/year
     * with an AM/PM marker. A missing or unparseable date is logged and gives an empty string. The
     * formatters are created on each call, so none are shared between threads.
     */
    public String getDisplayDate() {
        final SimpleDateFormat inputSdf = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss'Z'", Locale.US);
        final SimpleDateFormat outputSdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
        try {
            return outputSdf.format(Objects.requireNonNull(inputSdf.parse(displayDate)));
        } catch (ParseException | NullPointerException e) {
            Log.error("WebPageMetadata", e.getLocalizedMessage());
            return "";
        }
    }

    public String getId() {
        return id;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    /**
     * Returns everything from the last dot onward, dot included. For example, "photo.jpg" gives
     * ".jpg".
     */
    public String getThumbnailExtension() {
        if (StringUtils.isEmpty(this.thumbnail)) {
            return "";
        } else {
            return this.thumbnail.substring(this.thumbnail.lastIndexOf("."));
        }
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Strips the "?cid=app" marker and writes the result back to the field, so the field stays
     * cleaned after the first read.
     */
    public String getUrl() {
        if (this.url != null) {
            this.url = this.url.replace("?cid=app", "");
        }

        return this.url;
    }

    public boolean isMobileReady() {
        return isMobileReady;
    }
}
