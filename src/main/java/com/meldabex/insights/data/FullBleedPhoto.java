package com.meldabex.insights.data;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.meldabex.insights.R;
import com.meldabex.insights.home.ResourceProvider;
import com.meldabex.insights.tools.StringUtils;
import com.meldabex.insights.util.ImageUtil;

import java.io.Serializable;

/**
 * Model for a full-bleed photo block: a Gson-mapped Image, an alignment and an optional video id,
 * on top of CommonContentFields. getImageUrl sizes the image's media URL for display, and isVideo
 * reports whether a video id is set.
 */
public class FullBleedPhoto extends CommonContentFields implements Serializable {

    private static final long serialVersionUID = 2046414848176028840L;
    private static final String TAG = FullBleedPhoto.class.getSimpleName();

    @SerializedName("Image")
    @Nullable
    private Image image;

    @SerializedName("Alignment")
    @Nullable
    private String alignment;

    @SerializedName("VideoId")
    @Nullable
    private String videoId;

    @Nullable
    public String getAlignment() {
        return alignment;
    }

    @Nullable
    public Image getImage() {
        return image;
    }

    @Nullable
    public String getImageUrl(ResourceProvider resourceProvider){
        // Returns null when there is no image, and returns the value unchanged when
        // StringUtils.isEmpty rejects it. Otherwise spaces become %20 and ImageUtil applies the
        // image_featured_width resource as the target width.
        String mediaUrl = image != null ? image.getMediaURL() : null;
        if(!StringUtils.isEmpty(mediaUrl)) {
            int exhibitWidth = resourceProvider.getIntegerResource(R.integer.image_featured_width);
            mediaUrl = mediaUrl.replace(" ", "%20");
            mediaUrl = ImageUtil.buildImageUrl(mediaUrl, exhibitWidth, null);
        }
        return mediaUrl;
    }

    @Nullable
    public String getVideoId() {
        return videoId;
    }

    public boolean isVideo(){
        return !StringUtils.isEmpty(getVideoId());
    }

    public void setAlignment(@Nullable String alignment) {
        this.alignment = alignment;
    }

    public void setImage(@Nullable Image image) {
        this.image = image;
    }

    public void setVideoId(@Nullable String videoId) {
        this.videoId = videoId;
    }
}
