/*
 * In-app browser screen that loads the URL from the "url" extra through WebBrowserPresenter and
 * shows it in a WebView. Load progress goes to both the progress bar and ToolbarPresenter. Page
 * metadata JSON is handed to ToolbarPresenter, which answers through the ToolbarView callbacks
 * here. Those callbacks store reading-list and share icon states in fields and reapply them with
 * updateToolbar. The options menu can be created before or after those callbacks arrive, so
 * updateToolbar skips work while the menu is null and runs again when the menu is created or
 * prepared. Both presenters are disposed in onDestroy.
 */
package com.meldabex.insights.browser;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.meldabex.ToggleManager;
import com.meldabex.insights.BaseActivity;
import com.meldabex.insights.CustomBackStack;
import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.R;
import com.meldabex.insights.account.UserManager;
import com.meldabex.insights.home.ResourceProvider;
import com.meldabex.insights.offline.ReadingListContentProvider;
import com.meldabex.insights.share.view.ShareSheetFragment;
import com.meldabex.insights.toolbar.ToolbarEntity;
import com.meldabex.insights.toolbar.ToolbarPresenter;
import com.meldabex.insights.toolbar.ToolbarRepository;
import com.meldabex.insights.toolbar.ToolbarView;
import com.meldabex.insights.toolbar.WebPageMetadata;
import com.meldabex.insights.ui.MckDialog;
import com.meldabex.insights.ui.MckDialogType;

/**
 * In-app browser for articles (extra "url"): shows the page, reads its metadata and offers back, share and
 * save to / remove from the reading list in the toolbar.
 */
public class WebBrowser extends BaseActivity implements WebBrowserView, ToolbarView {

    protected WebBrowserPresenter presenter;
    protected ToolbarPresenter toolbarPresenter;
    /**
     * Last metadata received; it stays null until the first load, and toggleReadingListAction and
     * openShareSheet do nothing while it is null.
     */
    protected WebPageMetadata metadata;
    protected WebView webView;

    private ProgressBar progressBar;
    private Menu menu;
    /**
     * Both icons start DISABLED, so their menu items show but can't be used until the toolbar
     * presenter reports on the page.
     */
    private ToolbarEntity.ReadingListIcon readingListIcon = ToolbarEntity.ReadingListIcon.DISABLED;
    private ToolbarEntity.ShareIcon shareIcon = ToolbarEntity.ShareIcon.DISABLED;

    /**
     * Overridable factory that onCreate calls before initToolbarPresenter, so both presenters
     * exist before loadPage runs.
     */
    public WebBrowserPresenter createPresenter() {
        return new WebBrowserPresenter(this);
    }

    /**
     * The reading-list database helper and resource provider are built from getToolbarContext, so
     * an override of that method changes where they come from.
     */
    public void initToolbarPresenter() {
        Context context = getToolbarContext();
        toolbarPresenter = new ToolbarPresenter(this, new ToolbarRepository(FeedConfig.getInstance(getApp()),
                ReadingListContentProvider.getDatabaseHelper(context), new ResourceProvider(context)), ToggleManager.getInstance());
    }

    /**
     * Changes the given object in place, filling in the WebView's current URL when the page
     * supplied none, so the toolbar actions and share sheet still have a URL.
     */
    public void updateMetadata(WebPageMetadata meta) {
        metadata = meta;
        if (metadata.getUrl() == null) {
            metadata.setUrl(webView.getUrl());
        }
        toolbarPresenter.showMetadataActions(meta);
    }

    /**
     * Both context hooks return this activity; being public and non-final, a subclass can supply
     * another context.
     */
    public Context getToolbarContext() {
        return this;
    }

    public Context getBrowserContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("");
        }
        progressBar = findViewById(R.id.progressbar);
        webView = findViewById(R.id.webview);
        // Pages that need scripts or web storage to render work only with these two settings on.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // With a plain WebViewClient set, links the user follows load inside this WebView instead
        // of being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        // The callback uses toolbarPresenter, which is assigned below, before loadPage is called.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                toolbarPresenter.onProgressChanged(newProgress);
            }
        });

        presenter = createPresenter();
        initToolbarPresenter();
        // The presenter decides what to load and calls back showPage with the URL.
        presenter.loadPage(readStringExtra("url", null, null));
    }

    @Override
    protected void onDestroy() {
        // Presenters are disposed before super.onDestroy, so their subscriptions end while the
        // views they update still exist.
        presenter.dispose();
        toolbarPresenter.disposeSubscriptions();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history and leaves the screen only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The icon states may already have been set before the menu existed, so they are applied
        // as soon as it is available.
        this.menu = menu;
        setupMenu();
        updateToolbar();
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Reapplies the stored icon states each time the menu is prepared.
        this.menu = menu;
        updateToolbar();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item tap goes to the toolbar presenter, and its return value reports whether the
        // tap was handled.
        return toolbarPresenter.onMenuItemSelected(item.getItemId());
    }

    public void setupMenu() {
        if (menu != null) {
            // Clearing first keeps a repeated call from adding a second set of items.
            menu.clear();
            getMenuInflater().inflate(R.menu.menu_web_browser, menu);
        }
    }

    public void updateToolbar() {
        if (menu == null) {
            return;
        }
        MenuItem readingListItem = menu.findItem(R.id.add_to_reading_list);
        if (readingListItem != null) {
            // SELECTED gives a visible, enabled, checked item with the selected icon and the
            // remove title; UNSELECTED gives the same item unchecked with the add title; DISABLED
            // is shown but greyed out; HIDDEN is not shown.
            boolean saved = readingListIcon == ToolbarEntity.ReadingListIcon.SELECTED;
            readingListItem.setVisible(readingListIcon != ToolbarEntity.ReadingListIcon.HIDDEN);
            readingListItem.setEnabled(readingListIcon != ToolbarEntity.ReadingListIcon.DISABLED);
            readingListItem.setChecked(saved);
            readingListItem.setIcon(saved ? R.drawable.ic_reading_list_selected : R.drawable.ic_reading_list);
            readingListItem.setTitle(saved ? R.string.remove_from_reading_list : R.string.add_to_reading_list);
        }
        MenuItem shareItem = menu.findItem(R.id.menu_share);
        if (shareItem != null) {
            // Share can be tapped only in ENABLED; DISABLED shows it greyed out and HIDDEN removes
            // it from view.
            shareItem.setVisible(shareIcon != ToolbarEntity.ShareIcon.HIDDEN);
            shareItem.setEnabled(shareIcon == ToolbarEntity.ShareIcon.ENABLED);
        }
    }

    // WebBrowserView

    @Override
    public void showPage(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void showPageMetadata(String metadataJson) {
        toolbarPresenter.loadMetadata(metadataJson);
    }

    // ToolbarView

    @Override
    public void navigateBack() {
        // The custom back stack handles back before this screen finishes.
        CustomBackStack.getInstance().handleBack(this);
        finish();
    }

    @Override
    public void hideReadingList() {
        readingListIcon = ToolbarEntity.ReadingListIcon.HIDDEN;
        updateToolbar();
    }

    @Override
    public void hideShare() {
        shareIcon = ToolbarEntity.ShareIcon.HIDDEN;
        updateToolbar();
    }

    @Override
    public void selectReadingList() {
        readingListIcon = ToolbarEntity.ReadingListIcon.SELECTED;
        updateToolbar();
    }

    @Override
    public void disableReadingList() {
        readingListIcon = ToolbarEntity.ReadingListIcon.DISABLED;
        updateToolbar();
    }

    @Override
    public void unselectReadingList() {
        readingListIcon = ToolbarEntity.ReadingListIcon.UNSELECTED;
        updateToolbar();
    }

    @Override
    public void toggleReadingListAction() {
        if (metadata != null) {
            // Needs both the loaded metadata and the current user.
            toolbarPresenter.updateForArticle(metadata, UserManager.getInstance().getUser(this));
        }
    }

    @Override
    public void showLoginPrompt() {
        MckDialog.createDialog(MckDialogType.SIGN_IN).show(getSupportFragmentManager(), "fragMckDialog");
    }

    @Override
    public void setReadingListState(boolean isSaved, ToolbarEntity.ReadingListIcon icon) {
        // The icon is applied before the toast, and the toast text follows isSaved, not the icon.
        readingListIcon = icon;
        updateToolbar();
        Toast.makeText(this, isSaved ? R.string.article_saved_to_reading_list : R.string.article_removed_from_reading_list,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onMetadataLoaded(WebPageMetadata metadata) {
        updateMetadata(metadata);
    }

    @Override
    public void showArticleToolbar(String articleId) {
        toolbarPresenter.prepareArticleToolbar(articleId);
    }

    @Override
    public void showDefaultToolbar(String url) {
        toolbarPresenter.showDefaultToolbar();
    }

    @Override
    public void showMetadata(WebPageMetadata metadata) {
        setTitle(metadata.getTitle());
    }

    @Override
    public void showLink(String url) {
        setTitle(url);
    }

    @Override
    public void disableShare() {
        shareIcon = ToolbarEntity.ShareIcon.DISABLED;
        updateToolbar();
    }

    @Override
    public void enableShare() {
        shareIcon = ToolbarEntity.ShareIcon.ENABLED;
        updateToolbar();
    }

    @Override
    public void openShareSheet() {
        if (metadata != null) {
            Bundle args = new Bundle();
            // The share sheet receives the metadata as a serializable argument under "metadata".
            args.putSerializable("metadata", metadata);
            ShareSheetFragment shareSheet = new ShareSheetFragment();
            shareSheet.setArguments(args);
            shareSheet.show(getSupportFragmentManager(), "shareSheet");
        }
    }

    @Override
    public void renderToolbar(ToolbarEntity entity) {
        // The entity is handed to the toolbar presenter instead of being applied to the menu here.
        toolbarPresenter.updateToolbarIcons(entity);
    }
}
