/*
 * Lists topic rows in a RecyclerView, mixing header rows and tappable name rows in one list. Each
 * TopicItem picks its row type through isHeader, onCreateViewHolder inflates a matching holder,
 * and onBindViewHolder hands the item to that holder's bind. The header text style and the click
 * listener are copied into holders only when they are created, so both setters must run before
 * rows are first created to affect them.
 */
package com.meldabex.insights.homenew.topics.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meldabex.insights.R;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.ViewHolder> {
    private List<TopicItem> items = new ArrayList<>();
    private int headerStyle = R.style.Topics_header_text;
    private OnTopicClickListener clickListener;

    static abstract class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        abstract void bind(TopicItem item);
    }

    public void setHeaderStyle(int headerStyle) {
        this.headerStyle = headerStyle;
    }

    public void setClickListener(OnTopicClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    private static class ViewType {
    }

    /**
     * Replaces the contents of the adapter's own list rather than keeping the caller's list, then
     * redraws every row; the old items are cleared before the new ones are copied in.
     */
    public void setItems(List<TopicItem> itemList) {
        items.clear();
        items.addAll(itemList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        TopicItem item = items.get(position);
        // 1 selects a header row and 2 a name row; onCreateViewHolder treats any value other than
        // 1 as a name row.
        return item.isHeader() ? 1 : 2;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_header, parent, false);
            return new HeaderViewHolder(headerView, headerStyle);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_name, parent, false);
            return new ItemViewHolder(itemView, clickListener);
        }
    }

    private static class HeaderViewHolder extends ViewHolder {
        private TextView titleText;

        public HeaderViewHolder(@NonNull View itemView, int headerStyle) {
            super(itemView);

            titleText = itemView.findViewById(R.id.topic_header_tv);

            titleText.setTextAppearance(headerStyle);
        }

        @Override
        void bind(TopicItem item) {
            titleText.setText(item.getTitle());
        }
    }

    private static class ItemViewHolder extends ViewHolder {
        private TextView nameText;
        private View rootView;
        private OnTopicClickListener clickListener;

        public ItemViewHolder(@NonNull View itemView, OnTopicClickListener clickListener) {
            super(itemView);

            rootView = itemView;
            this.clickListener = clickListener;
            nameText = itemView.findViewById(R.id.topic_name_tv);
        }

        @Override
        void bind(TopicItem item) {
            nameText.setText(item.getTitle());

            // The listener is set again on each bind, replacing the previous one, so a recycled
            // row reports the item it now shows; with a null listener, taps do nothing.
            rootView.setOnClickListener(view -> {
                if (clickListener != null) {
                    clickListener.onTopicClick(item);
                }
            });
        }
    }

    public interface OnTopicClickListener {
        void onTopicClick(TopicItem item);
    }
}
