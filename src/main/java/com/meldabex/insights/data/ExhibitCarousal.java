/*
 * Holds one carousal exhibit's display settings and image lists as Gson deserializes them, with
 * the shared content fields inherited from CommonContentFields. The four image lists split into
 * desktop or mobile and PNG or SVG, and each may be null when the payload omits it. The static
 * sort method orders a list of carousals by asset id read as an integer, using a private
 * comparator.
 */
package com.meldabex.insights.data;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.meldabex.insights.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExhibitCarousal extends CommonContentFields implements Serializable {

    private static final long serialVersionUID = 2046414848176028840L;
    /**
     * Log tag taken from Exhibit's simple name and used when an asset id fails to parse.
     */
    private static final String TAG = Exhibit.class.getSimpleName();


    /**
     * Gson fills each annotated field from the JSON key named in its SerializedName, and a key
     * absent from the payload leaves the field at its default.
     */
    @Nullable
    @SerializedName("DefaultVideoMessage")
    private String defaultVideoMessage;

    /**
     * The image lists are package-private and nullable, so callers must check for null before
     * iterating.
     */
    @Nullable
    @SerializedName("DesktopPNGImages")
    List<DesktopPNGImages> desktopPNGImages;

    @Nullable
    @SerializedName("DesktopSVGImages")
    List<DesktopSVGImages> desktopSVGImages;

    /**
     * Because this is a primitive, an absent key yields false.
     */
    @SerializedName("HideEyebrow")
    private boolean hideEyebrow;

    @Nullable
    @SerializedName("MobilePNGImages")
    List<MobilePNGImages> mobilePNGImages;

    @Nullable
    @SerializedName("MobileSVGImages")
    List<MobileSVGImages> mobileSVGImages;

    @Nullable
    @SerializedName("RenderMode")
    private String renderMode;

    @Nullable
    @SerializedName("SliderControlAlignment")
    private String sliderControlAlignment;

    @Nullable
    @SerializedName("WebAccessibilityText")
    private String webAccessibilityText;


    /**
     * Sorts the given list in place by ascending numeric asset id, so "10" lands after "3" even
     * though it comes first as text.
     */
    public static void sortExhibitCarousalsByAssetId(ArrayList<ExhibitCarousal> exhibitCarousals) {
        Collections.sort(exhibitCarousals, new ExhibitCarousalComparator());
    }

    @Nullable
    public String getDefaultVideoMessage() {
        return defaultVideoMessage;
    }

    @Nullable
    public List<DesktopPNGImages> getDesktopPNGImages() {
        return desktopPNGImages;
    }

    @Nullable
    public List<DesktopSVGImages> getDesktopSVGImages() {
        return desktopSVGImages;
    }

    @Nullable
    public List<MobilePNGImages> getMobilePNGImages() {
        return mobilePNGImages;
    }

    @Nullable
    public List<MobileSVGImages> getMobileSVGImages() {
        return mobileSVGImages;
    }

    @Nullable
    public String getRenderMode() {
        return renderMode;
    }

    @Nullable
    public String getSliderControlAlignment() {
        return sliderControlAlignment;
    }

    @Nullable
    public String getWebAccessibilityText() {
        return webAccessibilityText;
    }

    public boolean isHideEyebrow() {
        return hideEyebrow;
    }

    public void setDefaultVideoMessage(@Nullable String defaultVideoMessage) {
        this.defaultVideoMessage = defaultVideoMessage;
    }

    public void setDesktopPNGImages(@Nullable List<DesktopPNGImages> desktopPNGImages) {
        this.desktopPNGImages = desktopPNGImages;
    }

    public void setDesktopSVGImages(@Nullable List<DesktopSVGImages> desktopSVGImages) {
        this.desktopSVGImages = desktopSVGImages;
    }

    public void setHideEyebrow(boolean hideEyebrow) {
        this.hideEyebrow = hideEyebrow;
    }

    public void setMobilePNGImages(@Nullable List<MobilePNGImages> mobilePNGImages) {
        this.mobilePNGImages = mobilePNGImages;
    }

    public void setMobileSVGImages(@Nullable List<MobileSVGImages> mobileSVGImages) {
        this.mobileSVGImages = mobileSVGImages;
    }

    public void setRenderMode(@Nullable String renderMode) {
        this.renderMode = renderMode;
    }

    public void setSliderControlAlignment(@Nullable String sliderControlAlignment) {
        this.sliderControlAlignment = sliderControlAlignment;
    }

    public void setWebAccessibilityText(@Nullable String webAccessibilityText) {
        this.webAccessibilityText = webAccessibilityText;
    }

    /**
     * Compares asset ids parsed as ints: for "10" and "3" it returns 10 - 3 = 7, which orders the
     * first argument after the second.
     */
    private static class ExhibitCarousalComparator implements Comparator<ExhibitCarousal> {
        @Override
        public int compare(ExhibitCarousal exhibitCarousal, ExhibitCarousal anotherExhibitCarousal) {
            int index1;
            int index2;
            try {
                index1 = Integer.parseInt(exhibitCarousal.getAssetId());
                index2 = Integer.parseInt(anotherExhibitCarousal.getAssetId());
            } catch (NumberFormatException exc) {
                Log.error(TAG, "Couldn't parse AssetId as integer.");
                return 1;
            }
            return index1 - index2;
        }
    }

}
