package com.meldabex.insights.data;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.meldabex.insights.R;
import com.meldabex.insights.home.ResourceProvider;
import com.meldabex.insights.tools.StringUtils;
import com.meldabex.insights.util.ImageUtil;
import com.meldabex.insights.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Model for one exhibit, whose Gson-mapped fields describe its size, media and thumbnail URLs,
 * render mode, optional mobile and desktop images and video id, on top of the fields inherited
 * from CommonContentFields. getImageDescription, getImageExtension, hasMediaUrl and getImageUrl
 * all go through getImage. getImage picks the mobile image, then the desktop image, and otherwise
 * builds a fallback Image from mediaURL and the inherited content type; it rebuilds this on every
 * call. getImageUrl turns that choice into a width-sized URL through ImageUtil, and
 * sortExhibitsByAssetId orders a list numerically by asset id.
 */
public class Exhibit extends CommonContentFields implements Serializable {

    private static final long serialVersionUID = 2046414848176028840L;
    private static final String TAG = Exhibit.class.getSimpleName();

    @SerializedName("height")
    @Nullable
    private String height;

    @SerializedName("width")
    @Nullable
    private String width;

    @SerializedName("mediaURL")
    @Nullable
    private String mediaURL;

    @SerializedName("thumbnailURL")
    @Nullable
    private String thumbnailURL;

    @SerializedName("RenderMode")
    @Nullable
    private String renderMode;

    @SerializedName("DesktopImage")
    @Nullable
    private Image desktopImage;

    @SerializedName("MobileImage")
    @Nullable
    private Image mobileImage;

    @SerializedName("ISNGAT")
    @Nullable
    private boolean isNGAT;

    @SerializedName("VideoId")
    @Nullable
    private String videoId;

    /**
     * This flag is separate from the desktopImage field and is set by the boolean overload of
     * setDesktopImage.
     */
    private boolean isDesktopImage;

    private String scrollbarTag;

    private Image getImage() {
        Image image;
        // A mobile image wins even when a desktop image is also present, and presence means a
        // non-empty content type. Example: a mobile image with content type "" and a desktop image
        // with "image/png" gives the desktop image.
        if (hasMobileImage())
            image = getMobileImage();
        else if (hasDesktopImage())
            image = getDesktopImage();
        else {
            image = new Image();
            // The fallback encodes spaces as %20. Its URL is null when mediaURL is null, and
            // hasMediaUrl then reports false.
            image.setMediaURL(mediaURL != null ? mediaURL.replace(" ", "%20") : null);
            image.setContentType(getContentType());
            image.setDescription("");
        }
        return image;
    }

    private boolean hasDesktopImage() {
        return isImagePresent(getDesktopImage());
    }

    private boolean hasMobileImage() {
        return isImagePresent(getMobileImage());
    }

    private boolean isImagePresent(final Image image) {
        // Only the content type is checked, so an image with a content type but no media URL still
        // counts as present and blocks the fallback.
        return image != null && image.getContentType() != null
                && !image.getContentType().equalsIgnoreCase("");
    }

    @Nullable
    public Image getDesktopImage() {
        return desktopImage;
    }

    @Nullable
    public String getHeight() {
        return height;
    }

    public String getImageDescription() {
        return getImage().getDescription();
    }

    public String getImageExtension() {
        return getImage().getExtension();
    }

    public String getImageUrl(ResourceProvider resourceProvider) {
        String imageUrl = null;
        // The hasMediaUrl guard keeps replace from running on a null URL, so the result stays null
        // when there is no URL. The replace is repeated because URLs taken from mobileImage or
        // desktopImage have not been encoded yet.
        if (hasMediaUrl()) {
            imageUrl = getImage().getMediaURL();
            imageUrl = imageUrl.replace(" ", "%20");
            // The target width comes from the image_featured_width integer resource rather than
            // from the exhibit's own width field.
            int exhibitWidth = resourceProvider.getIntegerResource(R.integer.image_featured_width);
            imageUrl = ImageUtil.buildImageUrl(imageUrl, exhibitWidth,null);
        }
        return imageUrl;
    }

    @Nullable
    public String getMediaURL() {
        return mediaURL;
    }


    @Nullable
    public Image getMobileImage() {
        return mobileImage;
    }

    @Nullable
    public String getRenderMode() {
        return renderMode;
    }

    public String getScrollbarId() {
        return scrollbarTag;
    }

    @Nullable
    public String getThumbnailURL() {
        return thumbnailURL;
    }

    @Nullable
    public String getVideoId() {
        return videoId;
    }

    @Nullable
    public String getWidth() {
        return width;
    }

    public boolean hasMediaUrl() {
        Image image = getImage();
        boolean hasMediaUrl = false;
        // The null check comes before StringUtils.isEmpty, so a null URL gives false without
        // depending on how that helper treats null.
        if(image.getMediaURL() != null) {
            hasMediaUrl = !StringUtils.isEmpty(image.getMediaURL());
        }
        return hasMediaUrl;
    }

    public boolean isDesktopImage() {
        return isDesktopImage;
    }

    public boolean isNGAT() {
        return isNGAT;
    }

    public void setDesktopImage(@Nullable Image desktopImage) {
        this.desktopImage = desktopImage;
    }

    public void setDesktopImage(boolean isDesktopImage) {
        this.isDesktopImage = isDesktopImage;
    }

    public void setHeight(@Nullable String height) {
        this.height = height;
    }

    public void setMediaURL(@Nullable String mediaURL) {
        this.mediaURL = mediaURL;
    }

    public void setMobileImage(@Nullable Image mobileImage) {
        this.mobileImage = mobileImage;
    }

    public void setNGAT(boolean isNGAT) {
        this.isNGAT = isNGAT;
    }

    public void setRenderMode(@Nullable String renderMode) {
        this.renderMode = renderMode;
    }

    public void setScrollbarTag(String scrollbarTag) {
        this.scrollbarTag = scrollbarTag;
    }

    public void setThumbnailURL(@Nullable String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public void setVideoId(@Nullable String videoId) {
        this.videoId = videoId;
    }

    public void setWidth(@Nullable String width) {
        this.width = width;
    }

    public static void sortExhibitsByAssetId(ArrayList<Exhibit> exhibits) {
        Collections.sort(exhibits, new ExhibitComparator());
    }

    private static class ExhibitComparator implements Comparator<Exhibit> {
        @Override
        public int compare(Exhibit exhibit, Exhibit anotherExhibit) {
            // Asset ids are compared as integers, so "3" sorts before "12" (3 - 12 = -9), whereas
            // string order would put "12" first.
            int index1;
            int index2;
            try {
                index1 = Integer.parseInt(exhibit.getAssetId());
                index2 = Integer.parseInt(anotherExhibit.getAssetId());
            } catch (NumberFormatException exc) {
                Log.error(TAG, "Couldn't parse AssetId as integer.");
                // When either id is not numeric, the first argument is reported as the greater
                // one, whichever id failed to parse.
                return 1;
            }
            return index1 - index2;
        }
    }

}
