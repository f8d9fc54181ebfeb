/*
 * Each of the three constructors sets TruncateAt.END after super has run. The setting therefore
 * applies whether the view is built in code or inflated from XML, and it overrides any ellipsize
 * attribute given in XML.
 */
package com.meldabex.insights.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that ends text it cannot fit with an ellipsis.
 */
public class BRFontEllipsizedTextView extends TextView {

    public BRFontEllipsizedTextView(Context context) {
        super(context);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public BRFontEllipsizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public BRFontEllipsizedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
