/*
 * Flattens a HomePage into an ordered list of TileDetail entries for a ListView-style adapter.
 * Each entry's TileType picks both the layout and the HomeFeedTile subclass that draws it.
 * updatePage rebuilds the list and then notifies the view. getView creates a tile once per new
 * view, keeps it in a ViewHolder tag and rebinds it when the view is recycled. Listeners reach a
 * tile only when that tile is created, so the setters should be called before the list first
 * draws.
 */
package com.meldabex.insights.home.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.request.RequestListener;
import com.meldabex.insights.R;
import com.meldabex.insights.data.ArticleStub;
import com.meldabex.insights.data.HomePage;
import com.meldabex.insights.video.modal.VideoDetail;

import java.util.ArrayList;
import java.util.List;

public class HomeFeedAdapter extends BaseAdapter {

    /**
     * Each entry's position is set to its index at the moment it is appended, so positions match
     * list indices after each rebuild.
     */
    private ArrayList<TileDetail<?>> tiles = new ArrayList<>();
    private RequestListener<Drawable> imageListener;
    private ArticleSelectedListener articleListener;
    private SectionExpandListener sectionExpandListener;
    private SignUpPromoClickListener signUpPromoListener;
    private TopicTagClickListener topicTagListener;
    private VideoTileClickListener videoTileListener;

    @Override
    public int getCount() {
        return tiles.size();
    }

    @Override
    public Object getItem(int position) {
        return tiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever updatePage reorders the feed.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final TileDetail<?> tileDetail = tiles.get(position);
        // The list supplies a recycled convertView only for the same view type, so a reused view's
        // ViewHolder already holds the matching tile subclass.
        if (null == convertView) {
            TileType tileType = tileDetail.getTileType();
            final View tileView = LayoutInflater.from(parent.getContext())
                    .inflate(tileType.getResId(), parent, false);
            HomeFeedTile tile;
            // Most-popular and editors-choice tiles share InteractiveTile and a layout. Every
            // current constant has its own case, so default only applies to a constant without
            // one.
            switch (tileType) {
                case DEFAULT_TILE: {
                    tile = new DefaultTile(tileView);
                    break;
                }
                case FEATURED_TILE: {
                    tile = new FeaturedTile(tileView);
                    break;
                }
                case MOST_POPULAR_TILE:
                case EDITORS_CHOICE_TILE: {
                    tile = new InteractiveTile(tileView);
                    break;
                }
                case VIDEO_TILE: {
                    tile = new VideoTile(tileView);
                    break;
                }
                case SIGN_UP_PROMO_TILE: {
                    tile = new SignUpPromoTile(tileView);
                    break;
                }
                default: {
                    tile = new DefaultTile(tileView);
                    break;
                }
            }

            // The listeners are copied into the tile here only. Changing an adapter listener later
            // does not reach tiles that already exist.
            tile.setImageListener(imageListener);
            tile.setSignUpPromoListener(signUpPromoListener);
            tile.setArticleListener(articleListener);
            tile.setTopicTagListener(topicTagListener);
            tile.setSectionExpandListener(sectionExpandListener);
            tile.setVideoTileListener(videoTileListener);
            final ViewHolder viewHolder = new ViewHolder(tile);
            tileView.setTag(viewHolder);
            viewHolder.bind(tileDetail);
            return tileView;
        } else {
            // This relies on the ViewHolder set as the tag when the view was inflated.
            final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.rebind(tileDetail);
            return convertView;
        }
    }

    /**
     * Finds different types of tiles by position and sets them in the adapter.
     *
     * @param homePage home page to be displayed in Home feed.
     */
    public void updatePage(final HomePage homePage) {
        tiles.clear();

        // Add featured tile
        final ArticleStub featuredArticle = homePage.getFeaturedArticle();
        // The featured tile is always first, at index 0, even when the page's featured article is
        // null.
        final TileDetail<ArticleStub> featuredTile = new TileDetail<>(TileType.FEATURED_TILE,
                featuredArticle);
        featuredTile.setPosition(tiles.size());
        tiles.add(featuredTile);

        //Add topics under topic of your interest
        final List<ArticleStub> topicsOfYourInterest = homePage.getTopicsOfYourInterest();
        // The list is iterated without a null check, so a null list throws NullPointerException.
        for (final ArticleStub topicOfYourInterest : topicsOfYourInterest) {
            addArticleTile(topicOfYourInterest);
        }

        //Add video tile
        final VideoDetail[] videoDetail = homePage.getVideoDetail();
        // The video tile is added whenever the array is non-null, including an empty array.
        if (videoDetail != null) {
            final TileDetail<VideoDetail[]> videoTile = new TileDetail<>(
                    TileType.VIDEO_TILE, videoDetail);
            videoTile.setPosition(tiles.size());
            tiles.add(videoTile);
        }

        //To show most popular tiles
        final ArrayList<ArticleStub> popularArticles = homePage.getMostPopular();

        // With a popular list, the feed is one most-popular tile followed by every article. A
        // sign-up promo goes before the third article. For example, five articles give default,
        // default, promo, default, default, default. With fewer than three articles there is no
        // promo.
        if (popularArticles != null && !popularArticles.isEmpty()) {
            //Show popular article section
            addMostPopularTile(popularArticles);
            final List<ArticleStub> articleStubList = homePage.getArticleStubList();
            //To show rest of the article
            for (int i = 0; i < articleStubList.size(); i++) {
                if (i == 2) {
                    final TileDetail<ArticleStub> signUpPromoTile =
                            new TileDetail<>(
                                    TileType.SIGN_UP_PROMO_TILE, null);
                    signUpPromoTile.setPosition(tiles.size());
                    tiles.add(signUpPromoTile);
                }
                addArticleTile(articleStubList.get(i));
            }
        } else {

            // Without a popular list, the sections come from each stub's interactive section
            // title. For example, titles [A, A, "", "", B, ""] give most-popular [0,1], defaults 2
            // and 3, editors-choice [4], and then default 5. If the first stub has no title, the
            // most-popular tile is still added with an empty list, and the editors-choice tile is
            // likewise added even when empty.
            final ArrayList<ArticleStub> stubs = homePage.getArticleStubList();
            ArrayList<ArticleStub> popularSection;

            // Split articles into Popular tiles and Editors Choice tiles sections
            int curr = 0;
            popularSection = new ArrayList<>();
            curr = collectInteractiveSection(curr, popularSection, stubs);
            addMostPopularTile(popularSection);
            curr = addTilesUntilInteractive(curr, stubs);
            popularSection = new ArrayList<>();
            curr = collectInteractiveSection(curr, popularSection, stubs);
            final TileDetail<ArrayList<ArticleStub>> editorsChoice = new TileDetail<>(
                    TileType.EDITORS_CHOICE_TILE, popularSection);
            editorsChoice.setPosition(tiles.size());
            tiles.add(editorsChoice);
            addTilesUntilInteractive(curr, stubs);
        }

        //Notify the adapter
        notifyDataSetChanged();

    }

    private void addMostPopularTile(final List<ArticleStub> popularArticles) {
        TileDetail<List<ArticleStub>> mostPopular =
                new TileDetail<>(
                        TileType.MOST_POPULAR_TILE, popularArticles);
        mostPopular.setPosition(tiles.size());
        tiles.add(mostPopular);
    }

    /**
     * The ordinal stays below getViewTypeCount because the count is the number of enum constants,
     * which the list view requires of every view type.
     */
    @Override
    public int getItemViewType(final int position) {
        return tiles.get(position).getTileType().ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return TileType.values().length;
    }

    /**
     * Appends default tiles from pos until it reaches a stub with a non-empty section title or the
     * end of the list, and returns that stopping index for the next step.
     */
    private int addTilesUntilInteractive(int pos, final List<ArticleStub> stubs) {
        while (pos < stubs.size()) {
            final ArticleStub stub = stubs.get(pos);
            final String section = stub.getInteractiveSectionTitle();
            if ((section == null) || (section.isEmpty())) {
                addArticleTile(stub);
                pos++;
            } else {
                break;
            }
        }
        return pos;
    }

    /**
     * The mirror of addTilesUntilInteractive: it collects consecutive stubs that have a non-empty
     * section title into section and returns the first index without one.
     */
    private int collectInteractiveSection(int pos, final List<ArticleStub> section,
                                          final List<ArticleStub> stubs) {
        while (pos < stubs.size()) {
            final ArticleStub stub = stubs.get(pos);
            final String interactiveSectionTitle = stub.getInteractiveSectionTitle();
            if ((interactiveSectionTitle != null) && (!interactiveSectionTitle.isEmpty())) {
                section.add(stub);
                pos++;
            } else {
                break;
            }
        }
        return pos;
    }

    private void addArticleTile(final ArticleStub articleStub) {
        TileDetail<ArticleStub> tile = new TileDetail<>(TileType.DEFAULT_TILE, articleStub);
        tile.setPosition(tiles.size());
        tiles.add(tile);
    }

    public void setImageListener(final RequestListener<Drawable> imageListener) {
        this.imageListener = imageListener;
    }

    public void setArticleListener(final ArticleSelectedListener articleListener) {
        this.articleListener = articleListener;
    }

    public void setSectionExpandListener(final SectionExpandListener sectionExpandListener) {
        this.sectionExpandListener = sectionExpandListener;
    }

    public void setSignUpPromoListener(final SignUpPromoClickListener signUpPromoListener) {
        this.signUpPromoListener = signUpPromoListener;
    }

    public void setTopicTagListener(final TopicTagClickListener topicTagListener) {
        this.topicTagListener = topicTagListener;
    }

    public void setVideoTileListener(VideoTileClickListener videoTileListener) {
        this.videoTileListener = videoTileListener;
    }

    /**
     * Each constant carries the layout that getView inflates. Most-popular and editors-choice
     * share a layout but remain separate view types.
     */
    public enum TileType {
        FEATURED_TILE(R.layout.grid_card_featured),
        MOST_POPULAR_TILE(R.layout.grid_card_most_popular),
        EDITORS_CHOICE_TILE(R.layout.grid_card_most_popular),
        SIGN_UP_PROMO_TILE(R.layout.item_home_feed_sign_up_promo),
        DEFAULT_TILE(R.layout.grid_card_normal), VIDEO_TILE(R.layout.item_home_feed_video_gallery);

        private int id;

        TileType(int id) {
            this.id = id;
        }

        public int getResId() {
            return id;
        }
    }

    /**
     * Holds the tile created with a view so recycling can rebind it without looking up child views
     * again.
     */
    private static class ViewHolder<K extends HomeFeedTile> {
        private K tile;

        ViewHolder(K tile) {
            this.tile = tile;
        }

        void bind(final TileDetail<?> detail) {
            tile.bind(detail);
        }

        void rebind(final TileDetail<?> detail) {
            tile.rebind(detail);
        }
    }
}
