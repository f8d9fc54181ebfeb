/*
 * Renders VideoDetail items in a RecyclerView, with each row showing a headline and a thumbnail
 * loaded by Glide, and passes row taps to an optional listener. The adapter keeps its own list,
 * which setVideos replaces wholesale and onBindViewHolder reads by position.
 */
package com.meldabex.insights.homenew.multimedia.video.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.meldabex.insights.R
import com.meldabex.insights.video.modal.VideoDetail

class VideoAdapter : RecyclerView.Adapter<VideoAdapter.ViewHolder>() {
    /**
     * Callers' lists are copied in by setVideos, so later changes to a passed list have no effect
     * until setVideos is called again.
     */
    private val videos: MutableList<VideoDetail> = ArrayList()
    private var videoClickListener: OnVideoClickListener? = null

    fun setVideoClickListener(videoClickListener: OnVideoClickListener) {
        this.videoClickListener = videoClickListener
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        return createViewHolder(viewGroup)
    }

    private fun createViewHolder(viewGroup: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_video_list, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
        val videoDetail = videos[i]
        viewHolder.headlineView.setText(videoDetail.headline)
        Glide.with(viewHolder.thumbnailView.getContext())
                .load(videoDetail.thumbnailUrl)
                .error(viewHolder.thumbnailView.getResources().getDrawable(R.drawable.image_not_available))
                .into(viewHolder.thumbnailView)

        // The listener is looked up when the tap happens, so it can be set after binding. Taps
        // made before any listener is set do nothing.
        viewHolder.itemView.setOnClickListener { videoClickListener?.onVideoClick(videoDetail) }
    }

    override fun getItemCount(): Int {
        return videos.size
    }

    fun setVideos(videos: List<VideoDetail>) {
        this.videos.clear()
        this.videos.addAll(videos)
        // Every row is rebound, because no per-item difference is worked out.
        notifyDataSetChanged()
    }

    interface OnVideoClickListener {
        fun onVideoClick(videoDetail: VideoDetail)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnailView: ImageView
        val headlineView: TextView

        init {
            thumbnailView = itemView.findViewById(R.id.thumbnail)
            headlineView = itemView.findViewById(R.id.headline)
        }
    }
}
