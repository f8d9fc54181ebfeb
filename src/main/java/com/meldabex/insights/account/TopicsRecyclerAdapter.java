/*
 * Shows topic groups as list rows, each row holding one tile per topic in its group, and tracks
 * which topics are subscribed through each topic's "subscribed" flag. A row's view type is its
 * group's topic count, so onCreateViewHolder inflates that many tiles tagged by index and the
 * holder finds them by those tags. onBindViewHolder fills each tile and stores its topic in the
 * tile's tag. A tile click reads that tag, calls the shared listener to flip the flag on every
 * copy of the topic, redraws all rows and posts a TopicSelectedEvent on the default EventBus.
 */
package com.meldabex.insights.account;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.meldabex.insights.R;
import com.meldabex.insights.account.event.TopicSelectedEvent;
import com.meldabex.insights.data.Image;
import com.meldabex.insights.data.NavigationItem;
import com.meldabex.insights.data.NavigationItemList;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TopicsRecyclerAdapter extends RecyclerView.Adapter<TopicsRecyclerAdapter.TopicsGroupViewHolder> {
	private final Context context;
	private List<NavigationItem> items = new ArrayList<>();
	private final Typeface boldTypeface;
	private final Typeface regularTypeface;
	/**
	 * Matches by id across every group, so a topic listed in groups 0 and 2 is set in both. It
	 * then redraws every row, since one click can change several rows.
	 */
	private TopicSelected topicSelectedListener = (id, selected) -> {
		for (NavigationItem navigationItem : items) {
			NavigationItemList itemList = navigationItem.getNavigationItemList();
			if (itemList != null && itemList.getList() != null && itemList.getList().size() > 0) {
				for (NavigationItem topic : itemList.getList()) {
					if (topic.getString("id").equals(id)) {
						topic.setSubscribed(selected);
					}
				}
			}
		}
		notifyDataSetChanged();
	};

	/**
	 * Both fonts are loaded once here: medium marks subscribed titles and regular marks the rest.
	 */
	public TopicsRecyclerAdapter(Context context) {
		this.context = context;
		boldTypeface = ResourcesCompat.getFont(context, R.font.theinhardt_medium);
		regularTypeface = ResourcesCompat.getFont(context, R.font.theinhardt_regular);
	}

	/**
	 * Walks the groups in order and skips any group whose list is null or empty. The contains
	 * check keeps a topic found in two groups from being listed twice.
	 */
	public ArrayList<String> getSubscribedIds() {
		ArrayList<String> ids = new ArrayList<>();
		if (this.items != null) {
			for (NavigationItem navigationItem : items) {
				NavigationItemList itemList = navigationItem.getNavigationItemList();
				if (itemList != null && itemList.getList() != null && itemList.getList().size() > 0)
					for (NavigationItem topic : itemList.getList()) {
						String id = topic.getString("id");
						if (topic.getBoolean("subscribed")) {
							if (!ids.contains(id)) {
								ids.add(id);
							}
						}
					}
			}
		}
		return ids;
	}

	/**
	 * Copies into the adapter's own list, so later changes to the caller's list do not reach the
	 * adapter.
	 */
	public void setItems(List<NavigationItem> items) {
		this.items.clear();
		this.items.addAll(items);
		this.notifyDataSetChanged();
	}

	/**
	 * Deduplicates by name, not id, so two subscribed topics with different ids but the same name
	 * give one title.
	 */
	public ArrayList<String> getSubscribedTitles() {
		ArrayList<String> titles = new ArrayList<>();
		if (this.items != null) {
			for (NavigationItem navigationItem : items) {
				NavigationItemList itemList = navigationItem.getNavigationItemList();
				if (itemList != null && itemList.getList() != null && itemList.getList().size() > 0)
					for (NavigationItem topic : itemList.getList()) {
						String title = topic.getString("name");
						if (topic.getBoolean("subscribed")) {
							if (!titles.contains(title)) {
								titles.add(title);
							}
						}
					}
			}
		}
		return titles;
	}

	/**
	 * Each topic becomes subscribed only if its id is in ids. A null or empty list leaves every
	 * flag unchanged. No notify is made here, so visible rows keep their old look until they are
	 * rebound.
	 */
	public void setSubscribedIds(List<String> ids) {
		if (this.items != null && ids != null && ids.size() > 0) {
			for (NavigationItem navigationItem : items) {
				NavigationItemList itemList = navigationItem.getNavigationItemList();
				if (itemList != null && itemList.getList() != null && itemList.getList().size() > 0)
					for (NavigationItem topic : itemList.getList()) {
						topic.setSubscribed(ids.contains(topic.getString("id")));
					}
			}
		}
	}

	@Override
	public void onBindViewHolder(TopicsGroupViewHolder holder, int position) {
		NavigationItem groupItem = items.get(position);

		holder.headerView.setText(groupItem.getString("name"));
		// Safe to index tileHolders by i because the row's view type, and so its tile count,
		// equals this list's size.
		for (int i = 0; i < groupItem.getNavigationItemList().size(); i++) {
			NavigationItem item = groupItem.getNavigationItemList().getList().get(i);
			final TopicTileHolder tileHolder = holder.tileHolders.get(i);
			tileHolder.itemView.setTag(item);

			// Tile 0 never has its divider made visible here, so only the dividers between tiles
			// are shown.
			if (i != 0) {
				tileHolder.dividerView.setVisibility(View.VISIBLE);
			}

			tileHolder.titleView.setText(item.getString("name"));
			if (item.getBoolean("subscribed")) {
				tileHolder.titleView.setTypeface(boldTypeface);
				tileHolder.titleView.setSelected(true);
				tileHolder.checkView.setSelected(true);
				// The text is joined with no separators, in the order selected label, title, tap
				// hint.
				tileHolder.titleView.setContentDescription(context.getResources().getString(R.string.selected) + tileHolder.titleView.getText().toString() + context.getResources().getString(R.string.tap_to_unselect_topic));
			} else {
				tileHolder.titleView.setTypeface(regularTypeface);
				tileHolder.titleView.setSelected(false);
				tileHolder.checkView.setSelected(false);
				tileHolder.titleView.setContentDescription(tileHolder.titleView.getText().toString() + context.getResources().getString(R.string.tap_to_select_topic));
			}

			Image thumb = item.getImage();
			if (thumb != null) {
				String thumbUrl = thumb.getMediaURL();
				RequestBuilder<Drawable> thumbRequest = Glide.with(context).load(thumbUrl).centerCrop();
				// Both callbacks hide the tile's progress view. They return false, so Glide still
				// sets the loaded image, or the error drawable, on thumbView itself.
				thumbRequest.dontAnimate()
						.error(this.context.getResources().getDrawable(R.drawable.image_not_available))
						.listener(new RequestListener() {

							@Override
							public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
								tileHolder.progressView.setVisibility(View.GONE);
								return false;
							}

							@Override
							public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
								tileHolder.progressView.setVisibility(View.GONE);
								return false;
							}
						})
						.into(tileHolder.thumbView);
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		// A group of 3 topics gets view type 3, so it only reuses holders built with exactly 3
		// tiles.
		return items.get(position).getNavigationItemList().size();

	}

	@Override
	public int getItemCount() {
		if (items == null)
			return 0;
		return items.size();
	}

	@Override
	public TopicsGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself.
		LinearLayout groupItemLayout = (LinearLayout) LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_topic, parent, false);

		for (int i = 0; i < viewType; i++) {
			View tileItemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_topic_tile, null, false);
			// The index tag is how TopicsGroupViewHolder finds tile i. The tag names must match on
			// both sides.
			tileItemLayout.setTag("topic_tile" + i);
			groupItemLayout.addView(tileItemLayout);
		}
		return new TopicsGroupViewHolder(groupItemLayout, viewType, topicSelectedListener);
	}

	public static class TopicsGroupViewHolder extends RecyclerView.ViewHolder {
		private TextView headerView;
		private List<TopicTileHolder> tileHolders = new ArrayList<>();

		public TopicsGroupViewHolder(View viewItem, int elementsCount, TopicSelected topicSelectedListener) {
			super(viewItem);
			headerView = viewItem.findViewById(R.id.topicsHeader);

			if (elementsCount > 0) {
				for (int i = 0; i < elementsCount; i++) {
					// Depends on elementsCount matching the number of tiles onCreateViewHolder
					// added. Otherwise findViewWithTag returns null.
					View itemView = viewItem.findViewWithTag("topic_tile" + i);
					TopicTileHolder topicTileHolder = new TopicTileHolder(itemView, topicSelectedListener);
					topicTileHolder.titleView = itemView.findViewById(R.id.topicTitle);
					topicTileHolder.thumbView = itemView.findViewById(R.id.topicThumb);
					topicTileHolder.progressView = itemView.findViewById(R.id.img_progress);
					topicTileHolder.dividerView = itemView.findViewById(R.id.divider);
					tileHolders.add(topicTileHolder);
				}
			}
		}
	}

	/**
	 * A plain click handler for one tile inside a row, not a RecyclerView holder.
	 */
	public static class TopicTileHolder implements View.OnClickListener {
		private TextView titleView;
		private ImageView thumbView;
		private ImageView checkView;
		private View itemView;
		private View dividerView;
		private View progressView;
		private TopicSelected selectionListener;

		public TopicTileHolder(View itemView, TopicSelected topicSelectedListener) {
			this.itemView = itemView;
			this.itemView.setOnClickListener(this);
			this.selectionListener = topicSelectedListener;
			titleView = itemView.findViewById(R.id.topicTitle);
			thumbView = itemView.findViewById(R.id.topicThumb);
			progressView = itemView.findViewById(R.id.img_progress);
			checkView = itemView.findViewById(R.id.topicCheckPlus);
			dividerView = itemView.findViewById(R.id.divider);
		}

		@Override
		public void onClick(View v) {
			// The new state is the opposite of the selected state that onBindViewHolder last gave
			// the title.
			boolean selected = !titleView.isSelected();
			NavigationItem item = (NavigationItem) itemView.getTag();
			v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
			// The listener updates the model and redraws first, then the event is posted for other
			// subscribers.
			selectionListener.selectTopic(item.getString("id"), selected);
			EventBus.getDefault().post(new TopicSelectedEvent());
		}
	}
}
