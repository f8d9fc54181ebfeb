/*
 * Tile for one expandable home feed section whose value is a list of ArticleStub. bind clears and
 * rebuilds one clickable row per article and takes the header title from the first article. If the
 * list is null or empty, it hides both the header and the content. toggleSection flips the
 * content's visibility, swaps the expand icon, records the state by id in expandedSections and
 * reports the change to the inherited sectionExpandListener. Row taps go to the inherited
 * articleListener.
 */
package com.meldabex.insights.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldabex.insights.R;
import com.meldabex.insights.data.ArticleStub;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An expandable home feed section (Most Popular, Editor's Choice): a header that opens and closes the list of its
 * articles.
 */
public class InteractiveTile extends HomeFeedTile {
    View sectionContent;
    View sectionHeader;
    ImageView expandIcon;
    /**
     * Expanded state per section id, kept for the life of this tile across rebinds.
     */
    Map<String, Boolean> expandedSections = new HashMap<>();
    private TextView sectionTitle;

    /**
     * Creates an instance of InteractiveTile object.
     *
     * @param rootView Root view of InteractiveTile.
     */
    public InteractiveTile(final View rootView) {
        super(rootView);
    }

    @Override
    public void initViews(final View view) {
        sectionHeader = view.findViewById(R.id.section_header);
        sectionTitle = view.findViewById(R.id.section_title);
        expandIcon = view.findViewById(R.id.expand_icon);
        sectionContent = view.findViewById(R.id.section_content);
    }

    @Override
    public <T> void bind(final TileDetail<T> detail) {
        // Unchecked cast: the detail's value must be a List of ArticleStub, or iterating it fails.
        final List<ArticleStub> stubs = (List<ArticleStub>) detail.getValue();
        final ViewGroup content = (ViewGroup) sectionContent;
        // Old rows are removed first, so a rebind does not add duplicates.
        content.removeAllViews();
        if (stubs == null || stubs.isEmpty()) {
            sectionHeader.setVisibility(View.GONE);
            sectionContent.setVisibility(View.GONE);
            return;
        }
        sectionHeader.setVisibility(View.VISIBLE);
        sectionContent.setVisibility(View.VISIBLE);
        // The section's title comes from its first article.
        sectionTitle.setText(stubs.get(0).getInteractiveSectionTitle());
        for (final ArticleStub stub : stubs) {
            final View row = LayoutInflater.from(content.getContext())
                    .inflate(R.layout.item_interactive_article, content, false);
            ((TextView) row.findViewById(R.id.interactive_article_title)).setText(stub.getString("title"));
            row.setOnClickListener(v -> {
                // The listener is read when the row is tapped, so one set after binding is still
                // used.
                if (articleListener != null) {
                    articleListener.onArticleSelected(stub);
                }
            });
            content.addView(row);
        }
        // A new SectionStateRestorer is added on every bind, given the first article and the
        // tile's position.
        sectionContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new SectionStateRestorer(this, stubs.get(0), detail.getPosition()));
    }

    @Override
    public <T> void rebind(final TileDetail<T> detail) {
        // A rebind is a full bind.
        bind(detail);
    }

    /**
     * Opens a closed section or closes an open one, and remembers its state.
     */
    void toggleSection(final String id, final View content, final View header, final int height,
                       final ImageView icon, final int position, final String title) {
        // Any state other than VISIBLE counts as closed, so it opens.
        final boolean expand = content.getVisibility() != View.VISIBLE;
        content.setVisibility(expand ? View.VISIBLE : View.GONE);
        icon.setImageDrawable(icon.getContext().getResources()
                .getDrawable(expand ? R.drawable.collapse_more : R.drawable.expand_more));
        header.setContentDescription(title);
        // Records the new state after the views change.
        expandedSections.put(id, expand);
        if (sectionExpandListener != null) {
            sectionExpandListener.onSectionExpand(position, expand);
        }
    }
}
