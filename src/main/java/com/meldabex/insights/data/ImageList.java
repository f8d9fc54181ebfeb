/*
 * Holds an ordered list of Image objects parsed from the "images" array of a JSON object, one per
 * array element, built by Image.fromDocument in array order. Lookups by an index at or past the
 * end return null instead of throwing, and getImageUrl returns the stored media URL with spaces
 * percent-encoded.
 */
package com.meldabex.insights.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageList implements Serializable {

    private static final long serialVersionUID = -2089972919560782231L;
    private static final String TAG = ImageList.class.getSimpleName();
    private ArrayList<Image> mImageList = new ArrayList<Image>();

	/**
	 * Builds the list from the "images" array of the given object; an empty list if it is missing.
	 *
	 * @param jsonObject
	 * @return ImageList object.
	 * @throws JSONException
	 */
    public static ImageList fromDocument(JSONObject jsonObject) throws JSONException {

		// isNull is true both when the key is absent and when it holds JSON null, so either case
		// gives an empty list instead of a JSONException from getJSONArray.
		if(jsonObject.isNull("images")){
			return new ImageList();
		}
		JSONArray mediaImageArray = jsonObject.getJSONArray("images");

		ImageList imageList = new ImageList();
		for (int imageNum = 0; imageNum < mediaImageArray.length(); imageNum++) {
			JSONObject imageObj = mediaImageArray.getJSONObject(imageNum);

			Image image = Image.fromDocument(imageObj);
			imageList.mImageList.add(image);
		}

		return imageList;
    }

    public boolean isEmpty() {
        return mImageList.isEmpty();
    }

    public int size() {
        return mImageList.size();
    }

	public Image getImage(int index){

		if(mImageList == null || index >= mImageList.size()){
			return null;
		}else{
			return mImageList.get(index);
		}
	}

	public String getImageUrl(int imageIndex) {

		if(imageIndex > this.size() - 1){
			return null;
		}

		Image image = getImage(imageIndex);
		// Only spaces are encoded; for example "a b.png" becomes "a%20b.png", and every other
		// character is left unchanged.
		return image.getMediaURL().replace(" ", "%20");
	}

}
