/*
 * The screen-side callbacks that the share sheet presenter uses to deliver results.
 */
package com.meldabex.insights.share.view;

import com.meldabex.insights.share.modal.AppEntity;

import java.util.List;

public interface ShareSheetView {

    void showClipboardEntry(AppEntity appEntity);

    void showApps(List<AppEntity> apps);
}
