package com.meldabex.insights.home.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meldabex.insights.home.viewdata.PostViewData;

import org.jetbrains.annotations.NotNull;

/**
 * Writes a post subtitle into a TextView; for signed-in users with a display tag, the tag part
 * becomes clickable.
 */
public class TopicTagRenderer {

    private PostViewData data;
    TopicTagStyler styler;
    View.OnClickListener clickListener;
    private boolean anonymous;

    public TopicTagRenderer(final PostViewData data,
                            final View.OnClickListener onClickListener,
                            final TopicTagStyler styler,
                            final boolean aAnonymous) {
        this.data = data;
        this.clickListener = onClickListener;
        this.styler = styler;
        anonymous = aAnonymous;
    }

    /**
     * Bind to a textView that shows a post subtitle.
     * If a topic tag is present, sets a click listener
     * and styles the tag to indicate it's clickable.
     * @param view the textView on which to show the subtitle
     */
    public void bindTo(final TextView view) {
        // When anonymous or untagged, only the plain post-type label is shown and no listener is
        // set.
        CharSequence subtitle = data.getPostTypeLabel();

        //To handle logged out state
        if (!anonymous && data.hasDisplayTag()) {
            final SpannableString spannableString = new SpannableString(data
                    .getSubtitle());
            subtitle = spannableString;
            // The span covers [prefixLength, subtitleLength) of getSubtitle(); both must lie
            // within it or setSpan throws. Example: "Article | Cloud", 10 and 15, marks "Cloud".
            spannableString.setSpan(new ClickableSpan() {

                @Override
                public void onClick(@NotNull View view) {
                    clickListener.onClick(view);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // The styler runs after the default link drawing, so its colour replaces the
                    // link colour.
                    super.updateDrawState(ds);
                    //Remove underline
                    ds.setUnderlineText(false);
                    styler.styleText(ds);
                }
            }, data.getPrefixLength(), data.getSubtitleLength(), Spanned
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setContentDescription(data.getCategoryLine());
            //Set click to textview
            view.setMovementMethod(LinkMovementMethod.getInstance());
            //Handle click on rest of the text except tag(as textview is set to be clickable)
            view.setOnClickListener(clickedView -> {
                // Tapping the tag leaves a selection set by LinkMovementMethod; this check keeps
                // such taps from firing the listener a second time.
                if ((view.getSelectionStart() == -1) && (view.getSelectionEnd() == -1)) {
                    clickListener.onClick(clickedView);
                }
            });
        }
        view.setText(subtitle);
        view.setVisibility(View.VISIBLE);
    }
}
