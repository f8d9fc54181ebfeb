/*
 * Presents a bottom sheet that lets the user share a page's text through another installed app or
 * copy it to the clipboard. onAttach reads the page metadata from the fragment arguments, builds
 * the repository, adapter and presenter, and starts loading. onViewCreated then binds the header,
 * progress bar and four-column app grid, and asks the presenter for the clipboard entry. The
 * presenter reports back through showClipboardEntry and showApps. Taps arrive at onClick for the
 * header and at onAppClick for a grid item.
 */
package com.meldabex.insights.share.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.R;
import com.meldabex.insights.analytics.TrackingHelper;
import com.meldabex.insights.api.ApiClient;
import com.meldabex.insights.auth.AuthenticationRepository;
import com.meldabex.insights.home.ResourceProvider;
import com.meldabex.insights.share.modal.AppEntity;
import com.meldabex.insights.share.modal.ShareInfoProvider;
import com.meldabex.insights.share.modal.ShareSheetRepository;
import com.meldabex.insights.share.presenter.ShareSheetPresenter;
import com.meldabex.insights.toolbar.WebPageMetadata;

import java.util.List;

public class ShareSheetFragment extends BottomSheetDialogFragment
        implements ShareSheetView, ShareAppAdapter.OnShareByAppClickListener, View.OnClickListener {

    private ShareSheetPresenter presenter;
    private ShareAppAdapter adapter;
    private TextView headerContent;
    private LinearLayout headerContainer;
    /**
     * Set only by showClipboardEntry, which also registers the header click listener, so onClick
     * cannot run before this holds a value.
     */
    private AppEntity clipboardEntry;
    private ProgressBar progressBar;

    /**
     * Copies the clipboard entry's share text as plain text and confirms with a toast. It does
     * nothing if the fragment is detached or the clipboard service is unavailable.
     */
    @Override
    public void onClick(View view) {
        Context context = getContext();
        if (context != null) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText("Share", clipboardEntry.getShareText()));
                Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs after onAttach, so presenter and adapter already exist here. The views are looked up
     * before observeClipboardEntry so that showClipboardEntry can write to them.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        headerContainer = view.findViewById(R.id.header_app_tv_container);
        headerContent = view.findViewById(R.id.header_app_content_tv);
        progressBar = view.findViewById(R.id.app_load_progress_bar);
        presenter.observeClipboardEntry();

        RecyclerView shareApps = view.findViewById(R.id.share_sheet_list);
        // Four share targets per row.
        shareApps.setLayoutManager(new GridLayoutManager(getContext(), 4));
        shareApps.addItemDecoration(new SpacingDecoration(10, 10));
        shareApps.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_sheet, container, false);
    }

    /**
     * Header taps are wired here rather than in onViewCreated, so tapping the header before any
     * entry arrives does nothing.
     */
    @Override
    public void showClipboardEntry(AppEntity entity) {
        clipboardEntry = entity;
        headerContainer.setOnClickListener(this);
        headerContent.setText(entity.getShareText());
    }

    /**
     * The first app list marks the end of loading, so the spinner is removed for good.
     */
    @Override
    public void showApps(List<AppEntity> entities) {
        progressBar.setVisibility(View.GONE);
        adapter.setEntities(entities);
    }

    /**
     * Builds an explicit ACTION_SEND intent aimed at the chosen app's component, so the system
     * chooser is skipped. Email apps also get a subject line. After launch, the share is logged
     * with the entity's title and category.
     */
    @Override
    public void onAppClick(AppEntity entity) {
        String pkg = entity.getPackageName();
        String cls = entity.getClassName();
        Intent sharingIntent = new Intent();

        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setClassName(pkg, cls);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, entity.getShareText());
        if (entity.isEmailApp()) {
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, entity.getSubject());
        }
        sharingIntent.setType("text/plain");
        sharingIntent.setPackage(pkg);
        startActivity(sharingIntent);

        new TrackingHelper.trackArticleShareComplete().execute(entity.getTitle(), entity.getCategory());
    }

    /**
     * Arguments are read with requireArguments, which throws if the fragment was created without
     * any. The "metadata" entry may still be null. It is passed to loadShareSheet either way, but
     * the share-start event is only tracked when it exists.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        WebPageMetadata metadata = (WebPageMetadata) requireArguments().getSerializable("metadata");
        final FeedConfig feedConfig = FeedConfig.getInstance((MeldaBexApp) requireActivity().getApplication());
        ApiClient apiClient = ApiClient.getInstance(feedConfig, AuthenticationRepository.create(requireActivity()));

        ShareSheetRepository repository = new ShareSheetRepository(new ResourceProvider(context),
                new ShareInfoProvider(context.getPackageManager()), apiClient);

        adapter = new ShareAppAdapter(this);
        presenter = new ShareSheetPresenter(this, repository);
        presenter.loadShareSheet(metadata);
        if (metadata != null) {
            new TrackingHelper.trackArticleShareStart().execute(metadata.getTitle());
        }
    }
}
