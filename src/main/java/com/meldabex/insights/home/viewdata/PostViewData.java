/*
 * Formats an ArticleStub's post type and display tag into tile text. Each getter recomputes its
 * value from the stub. The type label is postType with its first letter upper-cased. The tag name
 * comes from the display tag, or from the plain tag when there is no display tag.
 */
package com.meldabex.insights.home.viewdata;

import com.meldabex.insights.R;
import com.meldabex.insights.data.ArticleStub;
import com.meldabex.insights.data.Tag;
import com.meldabex.insights.home.ResourceProvider;
import com.meldabex.insights.tools.StringUtils;

public class PostViewData {
    private ArticleStub article;
    private ResourceProvider resourceProvider;

    public PostViewData(ArticleStub article, ResourceProvider resourceProvider) {
        this.article = article;
        this.resourceProvider = resourceProvider;
    }

    /**
     * Returns null when the stub has neither tag, or when the chosen tag has no name.
     */
    private String getDisplayTagName() {
        Tag tag = this.article.getDisplayTag();

        if (tag == null) {
            tag = this.article.getTag();
        }

        String displayTagName = null;

        if (tag != null) {
            displayTagName = tag.getString("name");
        }

        return displayTagName;
    }

    /**
     * Example: postType "video" with tag name "Economy" gives "Video  |  Economy"; with no tag
     * name, only "Video".
     */
    public String getSubtitle() {
        String displayTagName = getDisplayTagName();

        String subtitle = getPostTypeLabel();

        if (hasDisplayTag()) {
            subtitle += "  |  " + displayTagName;
        }

        return subtitle;
    }

    /**
     * Appends the tag and the localized category word, e.g. "Video, Economy " followed by that
     * word.
     */
    public String getCategoryLine() {

        String category = resourceProvider.getStringResource(R.string.category);
        String displayTag = getDisplayTagName();

        String categoryLine = getPostTypeLabel();

        if (hasDisplayTag()) {
            categoryLine += ", " + displayTag + " " + category;
        }

        return categoryLine;
    }

    public int getSubtitleLength() {
        return getSubtitle().length();
    }

    /**
     * Length of the label plus separator, e.g. 10 for "Video", whether or not a tag is shown.
     */
    public int getPrefixLength() {
        return (getPostTypeLabel() + "  |  ").length();
    }

    /**
     * Expects a non-empty postType, since substring(0,1) throws on an empty string.
     */
    public String getPostTypeLabel() {
        String label = this.article.getString("postType");
        label = label.substring(0,1).toUpperCase() + label.substring(1);
        return label;
    }

    public boolean hasDisplayTag() {
        return !StringUtils.isEmpty(getDisplayTagName());
    }
}
