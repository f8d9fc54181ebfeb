package com.meldabex.insights.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * Logic to convert the JSON response to an ArrayList
 ****/

public class ReasonItemList implements Cloneable, Serializable {
    private static final long serialVersionUID = -1774519476439307170L;

    /**
     * Arraylist of reason items
     */
    private final ArrayList<ReasonItem> mReasonItems = new ArrayList<ReasonItem>();

    private static final String TAG = ReasonItemList.class.getSimpleName();

    /**
     * This method converts the JSONArray to an ArrayList and returns a ReasonItemList instance
     *
     * @param reasons JSON array of reasons
     * @return ReasonItemList
     * @throws JSONException
     */
    private static ReasonItemList fromDocument(JSONArray reasons) throws JSONException {

        ReasonItemList reasonFinal = new ReasonItemList();

        // Each element must be a JSON object. One failing reason throws, and no partial list is
        // returned.
        for (int i = 0; i < reasons.length(); i++) {

            ReasonItem reasonItem = ReasonItem.fromDocument(reasons.getJSONObject(i));
            reasonFinal.mReasonItems.add(reasonItem);
        }
        return reasonFinal;
    }


    /**
     * This method converts the JSON returned from the API to an ArrayList of reasons
     *
     * @param jsonString JSON string returned from the API call
     * @return ReasonItemList
     * @throws JSONException
     */
    public static ReasonItemList fromJson(String jsonString) throws JSONException {

        // Expects {"response": [{"value": {"reasons": [...]}}]}. Only the first element of the
        // response array is read, and the rest are ignored.
        final JSONArray response = new JSONObject(jsonString).getJSONArray("response");

        JSONObject value = null;
        for (int i = 0; i < response.length(); i++) {
            if (i == 0) {
                value = response.getJSONObject(i);
            }
        }

        // An empty response array leaves value null and yields an empty list. A first element
        // without "value" or "reasons" throws JSONException.
        if (value != null) {
            final JSONObject reasonsObject = value
                    .getJSONObject("value");
            final JSONArray reasons = reasonsObject
                    .getJSONArray("reasons");

            return fromDocument(reasons);

        }

        return new ReasonItemList();
    }

    @Override
    protected ReasonItemList clone() throws CloneNotSupportedException {
        return (ReasonItemList) super.clone();
    }

    /**
     * Return the reason items
     *
     * @return List ReasonItem
     */
    public List<ReasonItem> getList() {
        // Returns the backing list, so changes to it change this object.
        return mReasonItems;
    }

    /**
     * Return a reason item specified by index
     *
     * @param index index of the reason item
     * @return ReasonItem
     */
    public ReasonItem getReasonItem(int index) {
        return mReasonItems.get(index);
    }

    /**
     * Return count of reason items
     *
     * @return integer
     */
    public int size() {
        return mReasonItems.size();
    }
}
