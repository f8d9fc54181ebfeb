/*
 * Connects the share-sheet view to ShareSheetRepository, delivering both the clipboard entry and
 * the app list to the view on the Android main thread.
 */
package com.meldabex.insights.share.presenter;

import com.meldabex.insights.api.BaseObserver;
import com.meldabex.insights.share.modal.AppEntity;
import com.meldabex.insights.share.modal.ShareSheetRepository;
import com.meldabex.insights.share.view.ShareSheetView;
import com.meldabex.insights.toolbar.WebPageMetadata;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;

import java.util.List;

public class ShareSheetPresenter {
    private ShareSheetView view;
    private ShareSheetRepository repository;

    public ShareSheetPresenter(ShareSheetView view, ShareSheetRepository repository) {
        this.view = view;
        this.repository = repository;
    }

    /**
     * Because the subject replays its latest value, this can subscribe before or after
     * loadShareSheet emits; after showing an entry it completes the subject, so entries emitted
     * after that are ignored.
     */
    public void observeClipboardEntry() {
        repository.getClipboardEntrySubject().observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<AppEntity>() {
            @Override
            public void onNext(@NonNull AppEntity appEntity) {
                view.showClipboardEntry(appEntity);
                repository.complete();
            }
        });
    }

    /**
     * Each call runs a fresh query of share targets and hands the sorted list of visible entries
     * to the view.
     */
    public void loadShareSheet(WebPageMetadata metadata) {
        repository.loadShareApps(metadata).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<List<AppEntity>>() {
            @Override
            public void onNext(@NonNull List<AppEntity> entities) {
                view.showApps(entities);
            }
        });

    }

}
