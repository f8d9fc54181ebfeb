/*
 * Builds article card views for a list from a list of ArticleStub, reusing recycled views when the
 * list offers them. Each card shows the title and short description, a subtitle from PostViewData
 * and, when images are allowed and the article has any, a Glide-loaded thumbnail of its first
 * image.
 */
package com.meldabex.insights.home;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.meldabex.insights.R;
import com.meldabex.insights.data.ArticleStub;
import com.meldabex.insights.home.adapter.ArticleSelectedListener;
import com.meldabex.insights.home.viewdata.PostViewData;
import com.meldabex.insights.util.ImageUtil;

import java.util.ArrayList;

/**
 * List adapter showing article cards (title, short description, post type and thumbnail).
 * Taps are handled by the list's item click listener, which hands the article to the selection listener.
 */
public class BaseCardAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArticleSelectedListener articleSelectedListener;
    /**
     * Held by reference, not copied, so callers that change the list must notify the adapter.
     */
    private final ArrayList<ArticleStub> articles;
    /**
     * Stored as a raw RequestListener and cast to RequestListener<Drawable> when a load is
     * started.
     */
    private final RequestListener imageListener;
    private final boolean showImages;

    public BaseCardAdapter(Activity activity, ArticleSelectedListener articleSelectedListener,
                           ArrayList<ArticleStub> articles, RequestListener imageListener, boolean showImages) {
        this.activity = activity;
        this.articleSelectedListener = articleSelectedListener;
        this.articles = articles;
        this.imageListener = imageListener;
        this.showImages = showImages;
    }

    public ArticleStub getArticle(int position) {
        return articles.get(position);
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return getArticle(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is offered; a recycled card still shows the previous
        // article, so every field is set again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.grid_card_normal, parent, false);
        }
        final ArticleStub stub = getArticle(position);
        final TextView title = convertView.findViewById(R.id.textArticleStub);
        final TextView shortDesc = convertView.findViewById(R.id.textArticleShortDesc);
        final TextView contentType = convertView.findViewById(R.id.textContentType);
        final ImageView image = convertView.findViewById(R.id.img);

        title.setText(stub.getString("title"));
        shortDesc.setText(stub.getString("shortDescription"));
        contentType.setText(new PostViewData(stub, new ResourceProvider(activity)).getSubtitle());

        // A thumbnail is loaded only when images are enabled and the article has at least one; its
        // width comes from an integer resource.
        if (showImages && stub.getImageList().size() > 0) {
            image.setVisibility(View.VISIBLE);
            final int width = activity.getResources().getInteger(R.integer.image_thumb_width);
            Glide.with(activity)
                    .load(ImageUtil.buildImageUrl(stub.getImageList().getImageUrl(0), width, null))
                    .centerCrop()
                    .error(activity.getResources().getDrawable(R.drawable.image_not_available, null))
                    .listener((RequestListener<Drawable>) imageListener)
                    .into(image);
        } else {
            // Clearing cancels any pending load on a recycled view, so an earlier article's image
            // can't land here after the placeholder is set.
            Glide.with(activity).clear(image);
            image.setImageResource(R.drawable.image_not_available);
        }
        return convertView;
    }
}
