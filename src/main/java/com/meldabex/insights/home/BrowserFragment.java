/*
 * Shows a web page in a WebView, loading the URL found under "url" in the fragment arguments. The
 * WebViewClient reports finished loads and intercepted links to a BrowserPresenter, and also
 * passes each link to urlUpdateCallback. The BrowserView methods let the presenter show or hide
 * the progress bar, load a URL and sync cookies.
 */
package com.meldabex.insights.home;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.meldabex.insights.BaseFragment;
import com.meldabex.insights.R;
import com.meldabex.insights.home.presenter.BrowserPresenter;
import com.meldabex.insights.home.view.BrowserView;

public class BrowserFragment extends BaseFragment implements BrowserView {

    public interface UrlUpdateCallback {
        void onUrlUpdated(String url);
    }
    /**
     * Package-private and set by the host. It must be non-null before the first link is
     * intercepted, because it is called without a check.
     */
    UrlUpdateCallback urlUpdateCallback;
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Reports the page's progress value at the moment it finishes loading.
            presenter.onProgressChanged(view.getProgress());
        }

        // Returning true stops the WebView from following the link itself. Any navigation has to
        // come back through loadUrl.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            urlUpdateCallback.onUrlUpdated(url);
            presenter.onUrlLoading(url);
            return true;
        }
    };
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Nullable
        @Override
        public Bitmap getDefaultVideoPoster() {
            // Falls back to a bundled placeholder image when the platform supplies no default
            // video poster.
            if (super.getDefaultVideoPoster() == null) {
                return BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.video_background_placeholder);
            }
            return super.getDefaultVideoPoster();
        }
    };
    private WebView webView;
    private ProgressBar progressBar;
    private BrowserPresenter presenter;

    @Override
    public void showProgress() {
        // Shows the bar instantly, which also cancels the visual result of an earlier fade-out.
        progressBar.setAlpha(1f);
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void hideProgress() {
        // Fades out over 200 ms instead of hiding at once.
        progressBar.animate().alpha(0f).setDuration(200).start();
    }

    @Override
    public void syncCookies() {
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return AnimationUtils.loadAnimation(getActivity(),
                enter ? R.anim.frag_fadein : R.anim.frag_fadeout);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_browser, null);
        webView = rootView.findViewById(R.id.webview);
        progressBar = rootView.findViewById(R.id.progressbar);

        // Created before the clients are attached and before the first load, so the callbacks
        // always find a presenter.
        presenter = new BrowserPresenter(this);

        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        setHasOptionsMenu(true);
        // The fragment must be created with arguments that contain "url", or getArguments() fails
        // here.
        webView.loadUrl(getArguments().getString("url")); //load the URL passed in the arguments
        return rootView;
    }

    @Override
    protected void releaseViews() {
        // Loading a blank page stops the current page when the base class releases views.
        webView.loadUrl("about:blank");
    }

}
