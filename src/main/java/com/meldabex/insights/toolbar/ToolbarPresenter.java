/*
 * Drives the browser toolbar and coordinates a ToolbarView with a ToolbarRepository. Page JSON
 * goes through loadMetadata, and the view receives the parsed metadata. The view then chooses the
 * article toolbar (reading list state read from the database) or the default toolbar (reading list
 * disabled). Reading-list toggles run on the IO scheduler and deliver the new saved state on the
 * main thread. Most subscriptions are collected so that disposeSubscriptions can cancel them
 * together.
 */
package com.meldabex.insights.toolbar;

import com.meldabex.ToggleManager;
import com.meldabex.insights.R;
import com.meldabex.insights.api.BaseObserver;
import com.meldabex.insights.data.User;
import com.meldabex.insights.tools.StringUtils;
import com.meldabex.insights.util.Log;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;

public class ToolbarPresenter {

    private ToggleManager toggleManager;
    private ToolbarRepository repository;
    /**
     * Collects the subscriptions made by toggleReadingList, prepareArticleToolbar and loadMetadata
     * so that disposeSubscriptions can cancel them.
     */
    private ArrayList<Disposable> disposables = new ArrayList<>();
    /**
     * Latches once loading reaches 100, so hideProgress is called at most once per presenter.
     */
    private boolean progressComplete = false;

    protected ToolbarView view;

    public ToolbarPresenter(ToolbarView view, ToolbarRepository repository, ToggleManager toggleManager) {
        this.view = view;
        this.repository = repository;
        this.toggleManager = toggleManager;
    }

    /**
     * Maps each icon state to one view call per icon. A null entity changes nothing. The method
     * returns true in every case.
     */
    public boolean updateToolbarIcons(ToolbarEntity entity) {
        if (entity != null) {
            switch (entity.getReadingListIcon()) {
                case DISABLED:
                    view.disableReadingList();
                    break;
                case SELECTED:
                    view.selectReadingList();
                    break;
                case UNSELECTED:
                    view.unselectReadingList();
                    break;
                case HIDDEN:
                    view.hideReadingList();
                    break;
            }
            switch (entity.getShareIcon()) {
                case DISABLED:
                    view.disableShare();
                    break;
                case ENABLED:
                    view.enableShare();
                    break;
                case HIDDEN:
                    view.hideShare();
                    break;
            }
        }
        return true;
    }

    /**
     * The repository emits the article's new state: true means it was just saved, so the icon
     * shows as SELECTED; false means it was removed, so it shows as UNSELECTED. Errors are only
     * logged, and the icon keeps its old state.
     */
    private void toggleReadingList(WebPageMetadata metadata) {
        Disposable disposable = repository.toggleReadingList(metadata)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saved -> {
                    if (saved) {
                        view.setReadingListState(true, ToolbarEntity.ReadingListIcon.SELECTED);
                    } else {
                        view.setReadingListState(false, ToolbarEntity.ReadingListIcon.UNSELECTED);
                    }
                }, throwable -> Log.error("ToolbarPresenter", "Error while updating article to reading list - " + throwable));
        disposables.add(disposable);
    }

    /**
     * Disposes every collected subscription and then empties the list, so the presenter can be
     * reused for new requests.
     */
    public void disposeSubscriptions() {
        if (disposables != null) {
            for (Disposable disposable : disposables) {
                disposable.dispose();
            }
            disposables.clear();
        }
    }

    /**
     * For example, progress 40, 100, 100 hides the bar once, on the first 100.
     */
    public void onProgressChanged(int newProgress) {
        if (newProgress == 100 && !progressComplete) {
            progressComplete = true;
            view.hideProgress();
        }
    }

    /**
     * With the BottomNavigationToggle flag on, the current icon state decides what happens. A
     * signed-out user (null user) tapping an unsaved article (UNSELECTED) is prompted to log in. A
     * signed-out user can still remove an already saved article, because SELECTED falls through to
     * the toggle. With the flag off, the toggle always runs.
     */
    public void updateForArticle(WebPageMetadata metadata, User user) {
        if (toggleManager.isEnabled("BottomNavigationToggle")) {
            repository.getReadingListIcon(metadata.getId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<ToolbarEntity.ReadingListIcon>() {
                        @Override
                        public void onNext(ToolbarEntity.ReadingListIcon icon) {
                            // Signed-out users must log in before saving an article
                            if (user == null && icon == ToolbarEntity.ReadingListIcon.UNSELECTED) {
                                view.showLoginPrompt();
                            } else {
                                toggleReadingList(metadata);
                            }
                        }
                    });
        } else {
            toggleReadingList(metadata);
        }
    }

    /**
     * Article pages get a reading-list icon that reflects whether the article is stored, plus an
     * enabled share icon.
     */
    public void prepareArticleToolbar(String articleId) {
        Disposable disposable = repository.getReadingListIcon(articleId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(readingListIcon -> {
                    ToolbarEntity toolbarEntity = new ToolbarEntity();
                    toolbarEntity.setReadingListIcon(readingListIcon);
                    toolbarEntity.setShareIcon(ToolbarEntity.ShareIcon.ENABLED);
                    view.renderToolbar(toolbarEntity);
                }, throwable -> Log.error("ToolbarPresenter", "Error while preparing article toolbar - " + throwable));
        disposables.add(disposable);
    }

    /**
     * Non-article pages cannot be saved, so the reading-list icon is disabled while sharing stays
     * available.
     */
    public void showDefaultToolbar() {
        ToolbarEntity toolbarEntity = new ToolbarEntity();
        toolbarEntity.setReadingListIcon(ToolbarEntity.ReadingListIcon.DISABLED);
        toolbarEntity.setShareIcon(ToolbarEntity.ShareIcon.ENABLED);
        view.renderToolbar(toolbarEntity);
    }

    /**
     * Only content typed exactly "Article" and marked mobile-ready gets the article toolbar. For
     * example, "article" in lower case, or a non-mobile-ready article, falls back to the default
     * toolbar for the page URL.
     */
    public void showMetadataActions(WebPageMetadata metadata) {
        final String contentType = metadata.getContentType();
        boolean isArticle = !StringUtils.isEmpty(contentType) && contentType.equals("Article") && metadata.isMobileReady();
        if (isArticle) {
            view.showArticleToolbar(metadata.getId());
        } else {
            view.showDefaultToolbar(metadata.getUrl());
        }
    }

    /**
     * Parsing happens inside repository.parseMetadata at call time. Only delivery to the view is
     * moved to the main thread.
     */
    public void loadMetadata(String metadataJson) {
        Disposable disposable = repository.parseMetadata(metadataJson)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((metadata) -> {
                    view.onMetadataLoaded(metadata);
                }, throwable -> Log.error("ToolbarPresenter", "Error while loading page metadata - " + throwable));
        disposables.add(disposable);
    }

    /**
     * Returns true even for ids not listed, so every menu selection is reported as handled.
     */
    public boolean onMenuItemSelected(int id) {
        switch (id) {
            case android.R.id.home:
                view.navigateBack();
                break;
            case R.id.menu_share:
                view.openShareSheet();
                break;
            case R.id.add_to_reading_list:
                view.toggleReadingListAction();
                break;
        }
        return true;
    }

    /**
     * Share starts disabled and is re-enabled only when the page has a title. An untitled page
     * shows just its link.
     */
    public void bindMetadata(WebPageMetadata metadata) {
        view.disableShare();
        if (metadata.getTitle() == null) {
            view.showLink(metadata.getUrl());
        } else {
            view.showMetadata(metadata);
            view.enableShare();
        }
    }
}
