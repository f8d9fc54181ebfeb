/*
 * Builds a row definition from one JSON object. The definition holds the number of items the row
 * shows and the display template it uses. The template is mapped from a string key onto the
 * RowTemplate enum.
 */
package com.meldabex.insights.data;

import org.json.JSONObject;

/**
 * RowDef class Defines the template used to display a row
 */
public class RowDef{
    private static final String KEY_ITEMS = "items";
    private static final String KEY_TEMPLATE ="template";

    private static final String TEMPLATE_FEATURED = "featured";
    private static final String TEMPLATE_NORMAL= "normal";
    private static final String TEMPLATE_MOST_POPULAR = "most_popular";
    private static final String TEMPLATE_EDITORS_CHOICE = "editors_choice";

    public enum RowTemplate{
        /**
         * Each template has an explicit integer exposed through getValue. The integers run 0 to 3
         * in declaration order.
         */
        FEATURED(0),NORMAL(1),MOST_POPULAR(2),EDITORS_CHOICE(3);
        private final int value;
        RowTemplate(int value){
            this.value = value;
        }
        public int getValue(){
            return this.value;
        }
    }

    int numItems;
    RowTemplate template;

    public static RowDef fromDocument(JSONObject obj)
    {
        RowDef def = new RowDef();
        // optInt yields 0 when "items" is missing or not numeric, so such a row has zero items.
        def.numItems= obj.optInt(KEY_ITEMS);
        // This is the fallback. A missing or unrecognized template, for example "carousel", ends
        // up as NORMAL.
        RowTemplate rowTemplate = RowTemplate.NORMAL;

        // optString returns an empty string for a missing key, which matches none of the names
        // below.
        String template = obj.optString(KEY_TEMPLATE);

        if(TEMPLATE_FEATURED.equals(template)){
            rowTemplate = RowTemplate.FEATURED;
        }else if(TEMPLATE_NORMAL.equals(template)){
            rowTemplate = RowTemplate.NORMAL;
        }else if(TEMPLATE_MOST_POPULAR.equals(template)){
            rowTemplate = RowTemplate.MOST_POPULAR;
        }else if(TEMPLATE_EDITORS_CHOICE.equals(template)){
            rowTemplate = RowTemplate.EDITORS_CHOICE;
        }

        def.template = rowTemplate;
        return def;
    }

    public int getNumItemsForRow(){
        return this.numItems;
    }

    public RowTemplate getTemplate(){
        return this.template;
    }


}
