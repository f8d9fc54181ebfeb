/*
 * Binds a list of ArticleStub search results to reusable list rows. Each row gets its title, date,
 * authors and short description, and a Glide-loaded thumbnail whose progress view is hidden once
 * loading ends. getView inflates a row only when no recycled view is offered, caches its child
 * views in a ViewHolder tag, and reads the article from the same list handed to the superclass.
 * Binding the last row notifies the constructor's ScrollListener, so the caller can load more
 * results.
 */
package com.meldabex.insights.search;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.meldabex.insights.R;
import com.meldabex.insights.data.ArticleStub;
import com.meldabex.insights.tools.StringUtils;
import com.meldabex.insights.util.ImageUtil;
import com.meldabex.insights.util.Log;

import java.util.ArrayList;

/**
 * Adaptor class for the search result list.
 */
public class SearchAdapter extends ArrayAdapter<ArticleStub> {

    /**
     * View holder for a result row.
     */
    static class ViewHolder {
        /**
         * Child views looked up once per inflated row, so later binds of a recycled row skip
         * findViewById.
         */
        private TextView titleView;
        private TextView sourceView;
        private TextView shortDescView;
        private TextView dateView;
        private TextView authorsView;
        private ImageView thumbnailView;
        private View progressView;
        private View pipeSeparatorView;
    }
    /**
     * Called from getView whenever the final position is bound, which can happen more than once
     * for the same row.
     */
    public interface ScrollListener {
        void onReachedEnd();
    }
    /**
     * The same list passed to the superclass, so getCount and getItem follow its current size
     * directly.
     */
    private final ArrayList<ArticleStub> articles;
    private LayoutInflater inflater;
    private Context context;
    private ScrollListener scrollListener;

    public SearchAdapter(final Context context, ArrayList<ArticleStub> articles, ScrollListener scrollListener) {
        super(context, 0, 0, articles);
        this.inflater = LayoutInflater.from(context);

        this.articles = articles;
        this.context = context;
        this.scrollListener = scrollListener;
    }

    @Override
    public int getCount() {
        return this.articles.size();
    }

    @Override
    public ArticleStub getItem(int position) {
        // A position at or past the end returns null instead of throwing; with 3 articles,
        // position 3 yields null.
        if (position >= articles.size()) return null;
        return this.articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A new row is inflated only when nothing is recycled, and its holder is stored as the
            // view's tag.
            convertView = inflater.inflate(R.layout.item_article_list, null);

            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.textArticleStub);
            holder.sourceView = (TextView) convertView.findViewById(R.id.textSource);
            holder.shortDescView = (TextView) convertView.findViewById(R.id.textArticleShortDesc);
            holder.dateView = (TextView) convertView.findViewById(R.id.textArticleDate);
            holder.authorsView = (TextView) convertView.findViewById(R.id.textArticleAuthors);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.progressView = convertView.findViewById(R.id.img_progress);
            holder.pipeSeparatorView = convertView.findViewById(R.id.viewPipeSeparator);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses its cached holder, so every field set below must be set again
            // to overwrite the previous article's values.
            holder = (ViewHolder) convertView.getTag();
        }

        String headerText;
        String authorText;
        String shortDescText;
        String dateText;

        final ArticleStub item = articles.get(position);

        // fetch article properties
        String imageUrlItem = ImageUtil.buildImageUrl(item.getImageList().getImageUrl(0), this.context.getResources().getInteger(R.integer.image_thumb_width) , null);
        headerText = item.getStringWithHtml("title");
        item.getString("source");
        authorText = item.getString("authors");
        shortDescText = item.getString("shortDescription");
        dateText = StringUtils.formatDate(item.getString("publishDate"));

        // An empty URL is only logged, and the Glide request below still runs with it.
        if (TextUtils.isEmpty(imageUrlItem)) {
            Log.error("SearchAdapter", "Image URL for '" + item.getString("id") + "' invalid or missing");
        }

        // load image into thumbnail, hide the progress view once loading ends
        final ImageView imageView = holder.thumbnailView;
        final View progressView = holder.progressView;
        Glide.with(context).load(imageUrlItem).centerCrop().dontAnimate().error(imageView.getResources().getDrawable(R.drawable.image_not_available)).listener(new RequestListener() {
            // Returning false from both callbacks leaves Glide to place the loaded image or the
            // error drawable into the view itself.
            public boolean hideProgress() {
                progressView.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                return hideProgress();
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                return hideProgress();
            }

        }).into(imageView);
        View viewDivider = holder.pipeSeparatorView;
        // The thumbnail is made visible on every bind because the row may be a recycled one.
        holder.thumbnailView.setVisibility(View.VISIBLE);

        // setup view
        holder.titleView.setText(Html.fromHtml(headerText));
        holder.sourceView.setVisibility(View.GONE);
        holder.dateView.setText(dateText);
        holder.dateView.setContentDescription("." + dateText);
        holder.shortDescView.setText(shortDescText);
        // The spoken description uses the article's "description" field, while the visible text
        // uses "shortDescription".
        holder.shortDescView.setContentDescription("." + item.getString("description"));
        holder.authorsView.setText(authorText);
        holder.authorsView.setContentDescription("." + authorText);
        // The divider shows only when both authors and date are non-empty; empty authors with a
        // date present hides it.
        if (!TextUtils.isEmpty(authorText) && !TextUtils.isEmpty(dateText)) {
            viewDivider.setVisibility(View.VISIBLE);
        } else {
            viewDivider.setVisibility(View.GONE);
        }

        // With 20 articles, binding position 19 calls onReachedEnd.
        if (position == getCount()-1) {
            scrollListener.onReachedEnd();
        }
        return convertView;
    }
}
