/*
 * Specializes the default tile for featured articles by supplying a featured image-width resource,
 * capping the short description at two lines, and coloring topic tags with the featured
 * content-type color.
 */
package com.meldabex.insights.home.adapter;

import android.view.View;

import com.meldabex.insights.R;

public class FeaturedTile extends DefaultTile {
    /**
     * Creates an instance of Featured Tile object.
     *
     * @param rootView Root view of Featured Tile.
     */
    public FeaturedTile(final View rootView) {
        super(rootView);
    }

    @Override
    protected int getImageWidthRes() {
        return R.integer.image_featured_width;
    }

    @Override
    public <T> void bind(final TileDetail<T> detail) {
        super.bind(detail);
        // Applied after the base bind so the two-line limit overrides whatever the base tile set.
        shortDescView.setMaxLines(2);
    }

    @Override
    public <T> void rebind(TileDetail<T> detail) {
        // Rebinding repeats the full bind, so the line cap is reapplied.
        bind(detail);
    }

    @Override
    protected TopicTagStyler createTagStyler() {
        return textPaint -> textPaint.setColor(shortDescView.getContext().getColor(R.color.featured_article_content_type));
    }
}
