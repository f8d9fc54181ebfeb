/*
 * Binds one article stub to a news card: title, short description, a topic-tag subtitle, a
 * thumbnail and a click handler. A null value collapses the whole card instead. bind reads the
 * view fields that initViews fills, so initViews must have run on the same root view first.
 * Subclasses can change the thumbnail width and the tag colour by overriding the two protected
 * hooks.
 */
package com.meldabex.insights.home.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.meldabex.insights.R;
import com.meldabex.insights.data.ArticleStub;
import com.meldabex.insights.home.ResourceProvider;
import com.meldabex.insights.home.viewdata.PostViewData;
import com.meldabex.insights.ui.BRFontEllipsizedTextView;
import com.meldabex.insights.util.ImageUtil;

public class DefaultTile extends HomeFeedTile {
    protected TextView shortDescView;
    private ImageView imageView;
    private View aboveSeparator;
    private View tileContainer;
    private BRFontEllipsizedTextView titleView;
    private TextView contentTypeView;

    /**
     * Creates an instance of DefaultTile object.
     *
     * @param rootView Root view of DefaultTile.
     */
    public DefaultTile(final View rootView) {
        super(rootView);
    }

    /**
     * Returns an integer resource id, not a pixel count. bind resolves it with getInteger and
     * passes the value to ImageUtil.buildImageUrl, so overriding it changes the requested image
     * width.
     */
    protected int getImageWidthRes() {
        return R.integer.image_thumb_width;
    }

    @Override
    public void initViews(final View view) {
        titleView = view.findViewById(R.id.textArticleStub);
        shortDescView = view.findViewById(R.id.textArticleShortDesc);
        contentTypeView = view.findViewById(R.id.textContentType);
        imageView = view.findViewById(R.id.img);
        aboveSeparator = view.findViewById(R.id.divider);
        tileContainer = view.findViewById(R.id.tile_1);
    }

    @Override
    public <T> void bind(final TileDetail<T> detail) {
        // The cast assumes the adapter paired this tile with an ArticleStub value; any other value
        // type throws ClassCastException here.
        final ArticleStub articleStub = (ArticleStub) detail.getValue();
        if (articleStub == null) {
            // GONE removes the card from layout entirely, so a null article takes no space in the
            // feed.
            tileContainer.setVisibility(View.GONE);
        } else {
            tileContainer.setVisibility(View.VISIBLE);
            titleView.setText(articleStub.getString("title"));
            titleView.setVisibility(View.VISIBLE);
            // The title's description ends with a period and the short description's starts with
            // one, which keeps the two apart when read aloud together.
            titleView.setContentDescription(articleStub.getString("title") + ".");
            titleView.setMaxLines(3);
            final String shortDesc = articleStub.getString("shortDescription");
            if ((shortDesc != null) && (!shortDesc.isEmpty())) {
                try {
                    shortDescView.setText(shortDesc);
                } catch (NullPointerException npe) {
                    shortDescView.setText("");
                }
                shortDescView.setVisibility(View.VISIBLE);
                shortDescView.setContentDescription("." + articleStub
                        .getString("description"));
            } else {
                // INVISIBLE rather than GONE keeps the description's space, so cards without one
                // keep the same height.
                shortDescView.setVisibility(View.INVISIBLE);
            }
            // Tapping the tag hands the whole stub to topicTagListener, which this class inherits
            // rather than declares.
            final View.OnClickListener onClickListener = v -> topicTagListener.onTopicTagClick(articleStub);

            PostViewData postViewData = new PostViewData(articleStub,
                    new ResourceProvider(contentTypeView.getContext()));

            // The renderer makes the tag clickable only when notLoggedIn is false and the post has
            // a display tag; otherwise it shows the plain post-type label.
            final TopicTagRenderer topicTagRenderer = new TopicTagRenderer(postViewData,
                    onClickListener, createTagStyler(), notLoggedIn);
            topicTagRenderer.bindTo(contentTypeView);

            // fetch image
            if (articleStub.getImageList().size() > 0) {
                final int width = imageView.getContext().getResources()
                        .getInteger(getImageWidthRes());
                final String imageUrl = ImageUtil.buildImageUrl(articleStub.getImageList().getImageUrl(0), width, null);
                loadImage(imageView, imageUrl);
            } else {
                // Clearing cancels any Glide load still pending for this recycled view, so an
                // earlier article's image cannot land over the placeholder.
                Glide.with(imageView.getContext()).clear(imageView);
                imageView.setImageDrawable(imageView.getContext().getResources()
                        .getDrawable(R.drawable.image_not_available, null));
            }
            aboveSeparator.setVisibility(View.VISIBLE);

            // The stub is stored as the tag because one shared tileClickListener is set on every
            // card, and the clicked view must carry its own article.
            tileContainer.setTag(articleStub);
            tileContainer.setOnClickListener(tileClickListener);
        }

    }

    /**
     * A rebind is just a full bind. bind sets the visibility and content of each view it touches,
     * so nothing stale survives from the previous row.
     */
    @Override
    public <T> void rebind(TileDetail<T> detail) {
        bind(detail);
    }

    /**
     * The default styler colours the tag with the article-card source colour; subclasses override
     * this method to restyle it.
     */
    protected TopicTagStyler createTagStyler() {
        return textPaint -> textPaint.setColor(contentTypeView.getContext().getColor(R.color.article_card_source_text_color));
    }
}
