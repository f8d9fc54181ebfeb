/*
 * Keeps the podcasts gathered so far and the reported total, and adds one footer row while fewer
 * podcasts are held than that total. Each addPodcasts call appends a page and redraws the whole
 * list. The row type decides which layout is inflated: a load-more footer whose bind does nothing,
 * or a card filled with the title, description, thumbnail and video marker. Card taps go to the
 * listener that was set when the holder was created.
 */
package com.meldabex.insights.homenew.multimedia.podcast.view

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.meldabex.insights.R
import com.meldabex.insights.data.ArticleStub
import com.meldabex.insights.ui.BRFontEllipsizedTextView
import com.meldabex.insights.util.ImageUtil

class PodcastAdapter : RecyclerView.Adapter<PodcastAdapter.ViewHolder>() {
    private val podcasts = ArrayList<ArticleStub>()
    private var totalCount: Int = 0
    private var clickListener: OnPodcastClickListener? = null

    override fun getItemViewType(position: Int): Int {
        // The footer sits just after the last podcast. For example, with 10 held out of 23,
        // position 10 gets the LOADING type.
        return if (position == podcasts.size && podcasts.size < totalCount) {
            PodcastAdapter.ItemType.LOADING.ordinal
        } else PodcastAdapter.ItemType.PODCAST.ordinal
    }

    /**
     * totalCount is replaced on each call while the list only grows, and podcasts that are already
     * held are appended again.
     */
    fun addPodcasts(totalCount: Int, podcasts: List<ArticleStub>) {
        this.totalCount = totalCount
        this.podcasts.addAll(podcasts)
        notifyDataSetChanged()
    }

    fun setOnPodcastClickListener(clickListener: OnPodcastClickListener) {
        this.clickListener = clickListener
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The footer position has no podcast behind it, so it is never bound.
        if (position < podcasts.size) holder.bind(podcasts[position])
    }

    override fun getItemCount(): Int {
        // For example, 10 held out of 23 gives 11 rows, and 23 held out of 23 gives 23 rows with
        // no footer.
        return podcasts.size + if (podcasts.size < totalCount) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == PodcastAdapter.ItemType.LOADING.ordinal) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_footer_load_more, parent,
                    false)
            // The footer gets no listener because it never binds a podcast.
            PodcastAdapter.LoadingVH(view, null)
        } else {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.grid_card_normal, parent, false)
            // The listener is captured when the holder is created, so a listener set later does
            // not reach holders that already exist.
            PodcastAdapter.ViewHolder(view, this.clickListener)
        }
    }

    enum class ItemType {
        LOADING,
        PODCAST
    }

    /**
     * Views are looked up once per holder and may be missing from the inflated layout, so every
     * use below is null-safe.
     */
    open class ViewHolder(private val rootView: View, private val listener: OnPodcastClickListener?) :
            RecyclerView.ViewHolder(rootView) {
        private val titleView: BRFontEllipsizedTextView? = rootView.findViewById<View>(R.id.textArticleStub) as BRFontEllipsizedTextView?
        private val descriptionView: TextView? = rootView.findViewById(R.id.textArticleShortDesc)
        private val imageView: ImageView? = rootView.findViewById(R.id.img)
        private val videoGradientView: View? = rootView.findViewById(R.id.video_gradient)

        open fun bind(podcast: ArticleStub) {
            // The thumbnail URL is built from the first image, sized to the image_thumb_width
            // integer resource.
            val imageUrl = ImageUtil.buildImageUrl(podcast.imageList.getImageUrl(0),
                    rootView.context.resources.getInteger(R.integer.image_thumb_width),
                    null)
            titleView?.text = Html.fromHtml(podcast.title)
            // A period is appended to the title and put in front of the description, so the two
            // are kept apart when read aloud one after the other.
            titleView?.contentDescription = podcast.title + "."
            titleView?.maxLines = 3
            descriptionView?.text = Html.fromHtml(podcast.shortDescription)
            descriptionView?.contentDescription = "." + podcast.shortDescription
            // If the load fails, Glide shows the image_not_available drawable instead.
            imageView?.let {
                Glide.with(imageView)
                        .load(imageUrl)
                        .error(it.resources.getDrawable(R.drawable.image_not_available))
                        .into(imageView)
            }
            // The gradient is shown only for podcasts that have video, and the row collapses it
            // otherwise.
            videoGradientView?.visibility = if (podcast.hasVideo()) View.VISIBLE else View.GONE
            videoGradientView?.contentDescription = rootView.context.resources.getString(R.string.article_video_status)
            // The click listener is replaced on every bind, so a recycled row reports the podcast
            // it shows now.
            rootView.setOnClickListener {

                listener?.onPodcastClick(podcast)
            }

        }
    }

    class LoadingVH(rootView: View, listener: OnPodcastClickListener?) : PodcastAdapter.ViewHolder(rootView, listener) {
        override fun bind(podcast: ArticleStub) {
            // The footer row only shows the loading layout, there is nothing to bind
        }
    }

    interface OnPodcastClickListener {
        fun onPodcastClick(podcast: ArticleStub)
    }
}
