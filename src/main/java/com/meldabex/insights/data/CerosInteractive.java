/*
 * Builds a flat map of string fields from a JSON object, keeping only a fixed set of known keys
 * and handing them back trimmed by name. fromDocument walks every key of the object, stores the
 * trimmed value of each key found in sKnownStringFields and ignores the rest; getString then reads
 * from that map.
 */
package com.meldabex.insights.data;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CerosInteractive {
	
	private static final String TAG = CerosInteractive.class.getSimpleName();
	
    public static final String FIELD_DISPLAY_NUM = "displayNumber";
    public static final String FIELD_CONTENT_TYPE = "contentType";
    public static final String FIELD_ASSET_ID = "assetId";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_EYEBROW = "eyebrow";
    public static final String FIELD_HEADLINE = "headline";
    public static final String FIELD_BODY = "body";

    /**
     * Whitelist of keys that fromDocument copies; any other key in the JSON is skipped, so
     * supporting a new field means adding its constant here.
     */
    private static final HashSet<String> sKnownStringFields;
    static {
    	sKnownStringFields = new HashSet<String>();
    	sKnownStringFields.add(FIELD_ASSET_ID);
    	sKnownStringFields.add(FIELD_DESCRIPTION);
    	sKnownStringFields.add(FIELD_DISPLAY_NUM);
    	sKnownStringFields.add(FIELD_CONTENT_TYPE);
    	sKnownStringFields.add(FIELD_EYEBROW);
    	sKnownStringFields.add(FIELD_HEADLINE);
    	sKnownStringFields.add(FIELD_BODY);
    	
    }

    /**
     * Maps each known field present in the source to its trimmed value; a field absent from the
     * JSON has no entry at all.
     */
    private HashMap<String, String> mStringValues
                = new HashMap<String, String>();

    public static CerosInteractive fromDocument(JSONObject d) throws JSONException {

        CerosInteractive interactive = new CerosInteractive();

        JSONArray names = d.names();
        for(int i = 0; i < names.length(); i++) {
            String name = names.getString(i);

            if(CerosInteractive.sKnownStringFields.contains(name)) {
                String value = d.getString(name);

                if (value != null) {
                    value = value.trim();
                }

                interactive.putString(name, value);

            } 
          
        }

        return interactive;
        
    }

    private void putString(String key, String s) {
        mStringValues.put(key, s);
    }

    /**
     * Returns null for a name never stored, unknown keys included; otherwise the value is trimmed
     * again, so a value put as " Intro " comes back as "Intro".
     */
    public String getString(String name) {
        final String value = mStringValues.get(name);
        return (value != null ? value.trim() : value);
    }

}
