/*
 * A RecyclerView adapter that shows a list of AppEntity items as rows with a label and an icon,
 * and reports a tapped row's entity to the OnShareByAppClickListener given at construction.
 * setEntities replaces the adapter's own list and refreshes every row, and both binding and click
 * handling read from that list.
 */
package com.meldabex.insights.share.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meldabex.insights.R;
import com.meldabex.insights.share.modal.AppEntity;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class ShareAppAdapter extends RecyclerView.Adapter<ShareAppAdapter.ShareViewHolder> {

    /**
     * The adapter's own list; setEntities copies the caller's elements into it, so later changes
     * to the caller's list show up only after another setEntities call.
     */
    private final List<AppEntity> entities = new ArrayList<>();
    private OnShareByAppClickListener listener;

    ShareAppAdapter(OnShareByAppClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    public ShareViewHolder createViewHolder(@NonNull ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ShareViewHolder(inflater, parent);
    }

    public class ShareViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final ImageView iconView;

        ShareViewHolder(LayoutInflater from, ViewGroup parent) {
            super(from.inflate(R.layout.item_share_sheet, parent, false));
            // The position is read when the row is tapped, not when the holder is created, because
            // a holder is reused for different positions as the list scrolls.
            itemView.setOnClickListener((view) -> listener.onAppClick(entities.get(getAdapterPosition())));
            titleView = itemView.findViewById(R.id.app_tv);
            iconView = itemView.findViewById(R.id.app_iv);
        }
    }

    public void onBindViewHolder(@NotNull ShareViewHolder holder, int position) {
        AppEntity entity = entities.get(position);
        holder.titleView.setText(entity.getLabel());
        holder.iconView.setImageDrawable(entity.getIcon());
    }

    public void setEntities(List<AppEntity> entities) {
        this.entities.clear();
        this.entities.addAll(entities);
        // Every row is redrawn because the whole list may have changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    @Override
    @NonNull
    public ShareViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is ignored because every row uses the same layout.
        return createViewHolder(parent);
    }

    public interface OnShareByAppClickListener {
        void onAppClick(AppEntity entity);
    }
}
