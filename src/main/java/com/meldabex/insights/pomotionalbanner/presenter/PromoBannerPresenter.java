/*
 * Reads promotional banner settings from a FeedConfig and drives a PromoBannerView. When
 * showBanner is true, loadBanner builds a PromoBanner on an io thread and hands its title and
 * subtext to the view on the main thread. dispatchBanner later routes a tap to a collection, an
 * article or a URL. The banner field is the state shared by the two calls, so dispatchBanner
 * expects a banner to have been loaded first; otherwise banner is null.
 */
package com.meldabex.insights.pomotionalbanner.presenter;

import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.api.BaseObserver;
import com.meldabex.insights.pomotionalbanner.entities.PromoBanner;
import com.meldabex.insights.pomotionalbanner.view.PromoBannerView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;

public class PromoBannerPresenter {
    private PromoBannerView view;
    private PromoBanner banner;

    public PromoBannerPresenter(@NotNull PromoBannerView view) {
        this.view = view;
    }

    public void loadBanner(@NotNull FeedConfig feedConfig) {
        // The emitter runs on Schedulers.io() because of subscribeOn; when showBanner is false it
        // completes without emitting, so the view gets no call.
        Observable.<PromoBanner>create(emitter -> {
            if(feedConfig.getBooleanValue("showBanner")) {
                String bannerText = feedConfig.getStringValue("bannerText");
                String url = feedConfig.getStringValue("url");
                String itemId = feedConfig.getStringValue("itemId");
                String contentType = feedConfig.getStringValue("contentType");
                // Stored in the field as well as emitted, so dispatchBanner can act on it later.
                banner = new PromoBanner(bannerText, contentType, url,itemId);
                if (!emitter.isDisposed()) {
                    emitter.onNext(banner);
                }
            } else {
                emitter.onComplete();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseObserver<PromoBanner>() {
            @Override
            public void onNext(@NonNull PromoBanner promoBanner) {
                view.showBannerText(promoBanner.getTitle(), promoBanner.getSubtext());
            }
        });
    }

    public void dispatchBanner() {
        // The constant-first equals tolerates a null content type, which falls through to openUrl.
        if("specialCollection".equals(banner.getContentType())) {
            // Only this one fixed item id opens as a collection; any other specialCollection item
            // opens as an article.
            if(banner.getItemId().equals("{8D942073-92C8-4662-B9FA-30558E757C30}")) {
                view.openCollection(banner.getItemId());
            } else {
                view.openArticle(banner.getItemId());
            }
        } else {
            view.openUrl(banner.getUrl());
        }
    }

}
