/*
 * Handles an opened link carried as the intent's data URI. The activity sets up
 * SmartLinkRedirectPresenter with a SmartLinkRepository built on the ApiClient's Retrofit builder,
 * then asks it to resolve the link. The presenter answers through the view methods here. Some of
 * them show loading, error, not-found, redirect-message or retry states. The others start a target
 * screen: an article, collection, section, topic, video, web page, search, sign-in or share
 * chooser. Every method that opens another screen finishes this activity right after. Article,
 * section and topic open one of two activity classes, chosen by the bottom navigation toggle.
 */
package com.meldabex.insights.home.smartlink.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meldabex.ToggleManager;
import com.meldabex.insights.BaseActivity;
import com.meldabex.insights.CustomBackStack;
import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.R;
import com.meldabex.insights.account.AccountActivity;
import com.meldabex.insights.api.ApiClient;
import com.meldabex.insights.auth.AuthenticationRepository;
import com.meldabex.insights.browser.WebBrowser;
import com.meldabex.insights.event.NavScreen;
import com.meldabex.insights.home.smartlink.api.SmartLinkRepository;
import com.meldabex.insights.home.smartlink.presenter.SmartLinkRedirectPresenter;
import com.meldabex.insights.search.SearchActivity;
import com.meldabex.insights.video.VideoPlayerActivity;

/**
 * Opens the app's links (smart links): the presenter picks the screen for the link, this activity opens it.
 */
public class SmartLinkRedirectActivity extends BaseActivity implements SmartLinkRedirectView {

    private SmartLinkRedirectPresenter presenter;
    private View progressView;
    private View contentView;
    private TextView messageView;
    private View retryButton;
    /**
     * Kept so a retry resolves the same link again.
     */
    private String link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_link_redirect);
        progressView = findViewById(R.id.smart_link_progress);
        contentView = findViewById(R.id.smart_link_content);
        messageView = findViewById(R.id.smart_link_message);
        retryButton = findViewById(R.id.smart_link_retry);
        // The presenter is assigned later in onCreate, but this listener only runs on a tap after
        // onCreate has finished.
        retryButton.setOnClickListener(v -> {
            retryButton.setVisibility(View.GONE);
            presenter.detectRedirectedLink(link);
        });

        FeedConfig feedConfig = FeedConfig.getInstance(getApp());
        presenter = new SmartLinkRedirectPresenter(this, new SmartLinkRepository(feedConfig,
                ApiClient.getInstance(feedConfig, AuthenticationRepository.create(this)).getRetrofitBuilder()));

        Uri data = getIntent().getData();
        // An intent with no data URI has nothing to resolve, so the activity closes without
        // calling the presenter.
        if (data == null) {
            finish();
            return;
        }
        link = data.toString();
        presenter.detectRedirectedLink(link);
    }

    private boolean isBottomNavigation() {
        // When the toggle is on, the homenew.sectionfeed activity classes are used; otherwise, the
        // home ones.
        return ToggleManager.getInstance().isEnabled("BottomNavigationToggle");
    }

    @Override
    public void showLoading() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError() {
        // Hides the progress and shows the error text; the retry button appears only through
        // showRetry.
        progressView.setVisibility(View.GONE);
        messageView.setText(R.string.smart_link_error);
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showContent() {
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideContent() {
        contentView.setVisibility(View.GONE);
    }

    @Override
    public void onRedirectStart() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRedirectEnd() {
        progressView.setVisibility(View.GONE);
        // Ending a redirect always closes this screen.
        finish();
    }

    @Override
    public void openArticle(String articleId) {
        Bundle bundle = new Bundle();
        // The article id is passed as a navigation item in the collection feed, with an empty name
        // and the special-collection flags set.
        bundle.putString("navigation_item_id", articleId); // Special collection article
        bundle.putString("extraFeedKey", "collectionURL");
        bundle.putString("navigation_item_name", "");
        bundle.putString("extraDrawerHighlight", "Special Collections");
        bundle.putBoolean("isFromCollection", true);
        bundle.putBoolean("extraIsSpecialCollection", true);
        // Started through the custom back stack with its parent stack, unlike openCollection,
        // openVideo and openShare, which start their activities directly.
        CustomBackStack.getInstance().startActivityWithParentStack(isBottomNavigation()
                ? com.meldabex.insights.homenew.sectionfeed.BrowseNavItemActivity.class
                : com.meldabex.insights.home.BrowseNavItemActivity.class, bundle, this);
        finish();
    }

    @Override
    public void showRetry() {
        progressView.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void finishRedirect() {
        finish();
    }

    @Override
    public void showSignIn() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extraScreen", NavScreen.SIGN_IN);
        CustomBackStack.getInstance().startActivityWithParentStack(AccountActivity.class, bundle, this);
        finish();
    }

    @Override
    public void showNotFound() {
        progressView.setVisibility(View.GONE);
        messageView.setText(R.string.smart_link_not_found);
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void openCollection(String collectionId) {
        // The collection activity class follows the same toggle as the other navigation targets.
        Intent intent = new Intent(this, isBottomNavigation()
                ? com.meldabex.insights.homenew.sectionfeed.CollectionsActivity.class
                : com.meldabex.insights.home.CollectionsActivity.class);
        intent.putExtra("from_deep_link", true);
        intent.putExtra("sectionID", collectionId);
        intent.putExtra("isFromUp", true);
        intent.putExtra("extraIsSpecialCollection", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void openVideo(String videoId) {
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("extraVideoId", videoId);
        startActivity(intent);
        finish();
    }

    @Override
    public void openSection(String sectionId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_deep_link", true);
        bundle.putString("sectionID", sectionId);
        CustomBackStack.getInstance().startActivityWithParentStack(isBottomNavigation()
                ? com.meldabex.insights.homenew.sectionfeed.BrowseNavItemActivity.class
                : com.meldabex.insights.home.BrowseNavItemActivity.class, bundle, this);
        finish();
    }

    @Override
    public void openTopic(String topicId) {
        Bundle bundle = new Bundle();
        bundle.putString("navigation_item_id", topicId);
        bundle.putString("navigation_item_name", "");
        bundle.putBoolean("isFromNav", true);
        CustomBackStack.getInstance().startActivityWithParentStack(isBottomNavigation()
                ? com.meldabex.insights.homenew.sectionfeed.BrowseNavItemActivity.class
                : com.meldabex.insights.home.BrowseNavItemActivity.class, bundle, this);
        finish();
    }

    @Override
    public void openWebPage(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // The target URL goes under "url", the extra WebBrowser reads.
        CustomBackStack.getInstance().startActivityWithParentStack(WebBrowser.class, bundle, this);
        finish();
    }

    @Override
    public void showRedirectMessage() {
        messageView.setText(R.string.smart_link_redirecting);
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRedirectMessage() {
        messageView.setVisibility(View.GONE);
    }

    @Override
    public void openSearch(String query) {
        // The query is set as both the search query and the search filter before SearchActivity
        // starts, so it needs no bundle.
        CustomBackStack.getInstance().setSearchQuery(query);
        CustomBackStack.getInstance().setSearchFilter(query);
        CustomBackStack.getInstance().startActivityWithParentStack(SearchActivity.class, null, this);
        finish();
    }

    @Override
    public void openShare(String link) {
        // The link is offered as plain text through the system chooser, and this activity finishes
        // as soon as the chooser starts.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, link);
        startActivity(Intent.createChooser(share, getString(R.string.share_link)));
        finish();
    }
}
