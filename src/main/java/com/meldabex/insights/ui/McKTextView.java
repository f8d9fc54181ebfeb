/*
 * Limits the text to the number of whole lines that fit in the view's measured height, never more
 * than three, and ends truncated text with an ellipsis. The limit is applied on every draw, then
 * the view is re-measured at its exact current size so the limit takes effect before drawing.
 * onMeasure remembers the last measured size and reapplies it only when the size changes.
 */
package com.meldabex.insights.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class McKTextView extends BRFontEllipsizedTextView {

    private int lastMeasuredHeight;
    private int lastMeasuredWidth;

    public McKTextView(Context context) {
        super(context);
    }

    public McKTextView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public McKTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer division keeps only whole lines: a height of 100 with a line height of 40 gives
        // 2, while 250 gives 6 and is clamped to 3 below.
        int maxlines = getMeasuredHeight()/getLineHeight();
        maxlines = (maxlines<=3?maxlines:3);
        setMaxLines(maxlines);
        setEllipsize(TextUtils.TruncateAt.END);

        // Re-measure at the current size so the new line limit takes effect.
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getLayout() == null)
            // Still not properly laid out, need to wait for it
            return;
        int newMeasuredWidth = getMeasuredWidth();
        int newMeasuredHeight = getMeasuredHeight();
        // An unchanged size leaves the stored values alone, so repeated measure passes at the same
        // size do no extra work.
        if (lastMeasuredWidth != newMeasuredWidth || lastMeasuredHeight != newMeasuredHeight) {
            lastMeasuredWidth = newMeasuredWidth;
            lastMeasuredHeight = newMeasuredHeight;
            setMeasuredDimension(newMeasuredWidth, newMeasuredHeight);
        }
    }

    //todo remove it if feasible
    public void setTitleTextView(TextView textView){

    }

    //todo remove it if feasible
    public void setHideEnabled(boolean enabled){

    }

}
