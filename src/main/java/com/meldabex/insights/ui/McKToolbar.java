/*
 * Redirects the toolbar's title reads and writes to a TextView with id mcktitle inside the
 * toolbar, instead of the built-in title.
 */
package com.meldabex.insights.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.meldabex.insights.R;

public class McKToolbar extends Toolbar {
    public McKToolbar(Context context) {
        super(context);
    }

    public McKToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public McKToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public CharSequence getTitle() {
        // Returns a String copy of the text. The toolbar's layout must contain a TextView with
        // this id, or this and both setters fail on a null view.
        return ((TextView)findViewById(R.id.mcktitle)).getText().toString();
    }

    @Override
    public void setTitle(int titleId){
        ((TextView)findViewById(R.id.mcktitle)).setText(titleId);

    }

    @Override
    public void setTitle(CharSequence title){
        ((TextView)findViewById(R.id.mcktitle)).setText(title);

    }
}
