/*
 * Holds one image's metadata as filled by Gson from a JSON object, with accessors that turn
 * missing values into usable defaults.
 */
package com.meldabex.insights.data;

import com.google.gson.Gson;
import com.meldabex.insights.tools.StringUtils;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class Image implements Serializable{

	public static final int MCKFILETYPE_ORIGINAL_INDEX  = 0;
	public static final int MCKFILETYPE_THUMBNAIL_INDEX = 1;
	public static final int MCKFILETYPE_FEATURE_INDEX   = 2;
	public static final int MCKFILETYPE_BROWSE_INDEX    = 3;

	private static final long serialVersionUID = -119023502381205528L;
	private static final String TAG = Image.class.getSimpleName();

	private HashMap<String, String> mStringValues = new HashMap<String, String>();
    private String mediaURL;
	private String mckFileType; // the image type
	private int size;
	private int mSize;

	private String width;
	private String height;
	private String contentType;
	private String fileExtension;
	private String description;
	private String altText;

    public String getAltText() {
        return altText;
    }

    public String getFileExtension() {
        return fileExtension;
    }

	/**
	 * Deserializes an image from its json object with Gson.
	 *
	 * @param jsonObj
	 * @return Image object.
	 */
	public static Image fromDocument(JSONObject jsonObj){
		// Gson maps JSON keys onto these fields by name, so keys such as mediaURL and contentType
		// must match the field names exactly, and keys with no matching field are ignored.
		Gson gson =  new Gson();
		return gson.fromJson(jsonObj.toString(), Image.class);
	}

	public int getSize(){
		return size;
	}

    public String getMediaURL(){

		// Returns an empty string instead of null so callers can use the URL without a null check;
		// hasUrl is the way to test for a real URL.
		if(mediaURL == null){
			return "";
		}else{
			return mediaURL;
		}
    }

	public boolean hasUrl(){
		// Treats null, empty and the literal text null in any letter case as no URL.
		return (!StringUtils.isEmpty(mediaURL)) && !mediaURL.equalsIgnoreCase("null");
	}

	public String getContentType() {
		return contentType;
	}

	public String getExtension() {
        // Derived from contentType, not from the fileExtension field. png is checked first; for
        // example, image/jpeg gives .jpg, and a null, empty or unrecognized type falls back to
        // .svg.
        String contentType = getContentType();
		if (!StringUtils.isEmpty(contentType) && contentType.contains("png")) {
			return ".png";
		} else if (!StringUtils.isEmpty(contentType) && (contentType.contains("jpg") || contentType.contains("jpeg"))) {
			return ".jpg";
		} else {
			return ".svg";
		}
	}

	public String getDescription(){
		return description;
	}

	public String getMckFileType(){
		return mckFileType;
	}


	public String getWidth(){
		return width;
	}

	public String getHeight(){
		return height;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setMediaURL(String mediaURL) {
		this.mediaURL = mediaURL;
	}

	public void setMckFileType(String mckFileType) {
		this.mckFileType = mckFileType;
	}


	public void setWidth(String width) {
		this.width = width;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public void setDescription(String description) {
		this.description = description;
	}

    public void setAltText(String altText) {
        this.altText = altText;
    }
}
