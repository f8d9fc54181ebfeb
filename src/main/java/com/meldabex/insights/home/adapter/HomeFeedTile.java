/*
 * Base class for home feed tiles that captures the user's signed-in state, asks the subclass to
 * look up its views, and holds the callbacks that bound views fire. Subclasses fill views in bind
 * and rebind, and can load images through a shared Glide setup that reports to the image listener.
 * Setters store listeners that are only read when an image loads or a view is tapped, so they must
 * be set before binding or user interaction.
 */
package com.meldabex.insights.home.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.meldabex.insights.R;
import com.meldabex.insights.account.UserManager;
import com.meldabex.insights.analytics.TrackingHelper;
import com.meldabex.insights.data.ArticleStub;

public abstract class HomeFeedTile {
    protected RequestListener<Drawable> imageListener;
    protected ArticleSelectedListener articleListener;
    protected SectionExpandListener sectionExpandListener;
    protected SignUpPromoClickListener signUpPromoListener;
    protected VideoTileClickListener videoTileListener;
    protected TopicTagClickListener topicTagListener;
    /**
     * Read once in the constructor, so it does not change if the user signs in or out while the
     * tile exists.
     */
    protected boolean notLoggedIn;

    /**
     * Expects the tapped view's tag to be an ArticleStub, set by the subclass when binding; does
     * nothing if no article listener is set. Tracking runs only for a non-empty category and sends
     * the title as the id, then the article is always forwarded.
     */
    protected View.OnClickListener tileClickListener = view -> {
        if (articleListener != null) {
            final ArticleStub articleStub = (ArticleStub) view.getTag();
            final String category = articleStub.getString("category");
            final String id = articleStub.getString("title");
            if ((category != null) && (!category.isEmpty())) {
                new TrackingHelper.trackTiletoTileClicks().execute(id);
            }
            articleListener.onArticleSelected(articleStub);
        }
    };

    /**
     * The login state is read before initViews runs. Because initViews is called from this
     * constructor, subclass field initializers have not run yet, so fields assigned there must not
     * have initializers or they will be overwritten.
     */
    public HomeFeedTile(final View rootView) {

        // Save signed in state to correctly represent UI
        notLoggedIn = UserManager.getInstance().getUser(rootView.getContext()) == null;

        // inject views on tile
        initViews(rootView);
    }

    /**
     * Initializes all the view variables.
     *
     * @param v view to be initialized
     */
    public abstract void initViews(View v);

    /**
     * Center-crops without animation and shows the unavailable image on failure; uses whichever
     * image listener is set at the time of the call.
     */
    protected void loadImage(final ImageView imageView, final String imageUrl) {
        Glide.with(imageView.getContext())
                .load(imageUrl)
                .centerCrop()
                .dontAnimate()
                .error(imageView.getResources().getDrawable(R.drawable.image_not_available, null))
                .listener(imageListener)
                .into(imageView);
    }

    public void setImageListener(RequestListener<Drawable> imageListener) {
        this.imageListener = imageListener;
    }

    public void setArticleListener(ArticleSelectedListener articleListener) {
        this.articleListener = articleListener;
    }

    public void setSectionExpandListener(SectionExpandListener sectionExpandListener) {
        this.sectionExpandListener = sectionExpandListener;
    }

    public void setSignUpPromoListener(SignUpPromoClickListener signUpPromoListener) {
        this.signUpPromoListener = signUpPromoListener;
    }

    /**
     * Fills the tile's views from the detail for the first time.
     */
    public abstract <T> void bind(final TileDetail<T> detail);

    /**
     * Updates an already bound tile with a new detail; each subclass decides how.
     */
    public abstract <T> void rebind(final TileDetail<T> detail);

    public void setTopicTagListener(TopicTagClickListener topicTagListener) {
        this.topicTagListener = topicTagListener;
    }

    public void setVideoTileListener(VideoTileClickListener videoTileListener) {
        this.videoTileListener = videoTileListener;
    }
}
