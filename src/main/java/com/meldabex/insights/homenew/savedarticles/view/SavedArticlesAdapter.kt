/*
 * Shows an in-memory list of saved articles in a RecyclerView and forwards taps and deletions to a
 * single listener. setArticles replaces the whole list, while removeArticle takes one out, records
 * its index in the article and tells the listener. addArticle later reinserts the article at that
 * recorded index. Every change calls notifyDataSetChanged, so all rows are rebound. Each
 * ViewHolder keeps the listener it was created with, so setOnArticleClickListener must run before
 * rows are created for taps to reach it.
 */
package com.meldabex.insights.homenew.savedarticles.view

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.meldabex.insights.R
import com.meldabex.insights.homenew.savedarticles.repository.entites.SavedArticleDetail
import com.meldabex.insights.tools.StringUtils

class SavedArticlesAdapter() : RecyclerView.Adapter<SavedArticlesAdapter.ViewHolder>() {

    private val savedArticles = mutableListOf<SavedArticleDetail>()
    private var listener: OnArticleClickListener? = null

    /**
     * Looks up its child views once per holder; each may be null if the layout lacks that id, and
     * every use goes through a safe call.
     */
    class ViewHolder(rootView: View, private val clickListener: OnArticleClickListener?) : RecyclerView.ViewHolder(rootView) {

        private val stubView: TextView? = itemView.findViewById(R.id.textArticleStub)
        private val shortDescView: TextView? = itemView.findViewById(R.id.textArticleShortDesc)
        private val thumbnailView: ImageView? = itemView.findViewById(R.id.thumbnail)
        private val dateView: TextView? = itemView.findViewById(R.id.textArticleDate)
        private val authorsView: TextView? = itemView.findViewById(R.id.textArticleAuthors)
        private val pipeSeparatorView: TextView? = itemView.findViewById(R.id.viewPipeSeparator)

        /**
         * Title and description are parsed as HTML into styled text. Glide loads the thumbnail and
         * shows the image_not_available drawable if the load fails.
         */
        fun bind(savedArticleDetail: SavedArticleDetail) {
            stubView?.text = Html.fromHtml(savedArticleDetail.title)
            shortDescView?.text = Html.fromHtml(savedArticleDetail.description)
            dateView?.text = StringUtils.formatDate(savedArticleDetail.publishDate)
            authorsView?.text = savedArticleDetail.authors

            thumbnailView?.let { imageView ->
                Glide.with(imageView).load(savedArticleDetail.getImageUrl())
                        .error(imageView.resources.getDrawable(R.drawable.image_not_available))
                        .into(imageView)
            }

            // The separator sits between authors and date, so it shows only when both are
            // non-empty; for example, authors "A. Smith" with a null date gives GONE.
            pipeSeparatorView?.visibility = if (savedArticleDetail.hasAuthors() && savedArticleDetail.hasPublishDate())
                View.VISIBLE else View.GONE

            // The lambda captures this row's article, so rebinding a recycled holder replaces it
            // with the new article.
            itemView.setOnClickListener {
                clickListener?.onArticleClicked(savedArticleDetail)
            }
        }
    }

    fun createViewHolder(parent: ViewGroup): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_article_list, parent, false)

        return ViewHolder(view, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return createViewHolder(parent)
    }

    fun removeArticle(position: Int) {
        // Nothing is removed when no listener is set, and the position must be a valid index or
        // the list access throws.
        listener?.let {
            val articleToRemove = savedArticles[position]
            // Remember where the article was so addArticle can put it back
            articleToRemove.position = position
            savedArticles.removeAt(position)
            notifyDataSetChanged()
            it.onArticleDeleted(articleToRemove)
        }
    }

    fun addArticle(savedArticleDetail: SavedArticleDetail) {
        // Reinserts at the recorded index: removing C at 2 from [A,B,C,D] leaves [A,B,D], and
        // adding C back gives [A,B,C,D]. The index must be between 0 and the current size, or add
        // throws IndexOutOfBoundsException.
        savedArticles.add(savedArticleDetail.position, savedArticleDetail)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(savedArticles[position])
    }

    override fun getItemCount(): Int {
        return savedArticles.size
    }

    fun setArticles(savedArticleList: List<SavedArticleDetail>) {
        // Copies the given elements into the adapter's own list, so later changes to the passed
        // list are not shown until setArticles is called again.
        savedArticles.clear()
        savedArticles.addAll(savedArticleList)
        notifyDataSetChanged()
    }


    fun setOnArticleClickListener(articleClickListener: OnArticleClickListener) {
        listener = articleClickListener
    }

    interface OnArticleClickListener {
        fun onArticleClicked(savedArticle: SavedArticleDetail)

        fun onArticleDeleted(savedArticle: SavedArticleDetail)
    }
}
