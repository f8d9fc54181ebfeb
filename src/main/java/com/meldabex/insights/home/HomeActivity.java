/*
 * Runs the home feed screen. onCreate builds a ListView backed by HomeFeedAdapter, wires the
 * adapter's click and image callbacks, and creates a promo-banner presenter and a home-screen
 * presenter that uses a feed repository. The presenters call back through the HomeScreenView and
 * PromoBannerView methods here. These add the banner header, stream HomePage values from a
 * ReplaySubject into the adapter, and open articles, videos, collections, registration or URLs
 * through CustomBackStack or plain intents. A shimmer placeholder shows while loading and hides
 * once a page arrives or enough feed images finish; onStart may show a rate-app dialog, and
 * handleMessage turns error codes into dialogs.
 */
package com.meldabex.insights.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.meldabex.ToggleManager;
import com.meldabex.insights.CustomBackStack;
import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.NavDrawerActivity;
import com.meldabex.insights.R;
import com.meldabex.insights.account.AccountActivity;
import com.meldabex.insights.account.TopicsManager;
import com.meldabex.insights.account.UserManager;
import com.meldabex.insights.analytics.AnalyticsTracker;
import com.meldabex.insights.analytics.TrackingHelper;
import com.meldabex.insights.api.ApiClient;
import com.meldabex.insights.api.BaseObserver;
import com.meldabex.insights.auth.AuthenticationRepository;
import com.meldabex.insights.bootstrap.repository.FeedApiClient;
import com.meldabex.insights.browser.WebBrowser;
import com.meldabex.insights.data.ArticleStub;
import com.meldabex.insights.data.HomePage;
import com.meldabex.insights.data.Tag;
import com.meldabex.insights.event.NavScreen;
import com.meldabex.insights.home.adapter.ArticleSelectedListener;
import com.meldabex.insights.home.adapter.HomeFeedAdapter;
import com.meldabex.insights.home.adapter.SectionExpandListener;
import com.meldabex.insights.home.adapter.SignUpPromoClickListener;
import com.meldabex.insights.home.adapter.TopicTagClickListener;
import com.meldabex.insights.home.adapter.VideoTileClickListener;
import com.meldabex.insights.home.presenter.HomeScreenPresenter;
import com.meldabex.insights.home.repository.HomeScreenRepository;
import com.meldabex.insights.home.view.HomeScreenView;
import com.meldabex.insights.pomotionalbanner.presenter.PromoBannerPresenter;
import com.meldabex.insights.pomotionalbanner.view.PromoBannerView;
import com.meldabex.insights.search.SearchActivity;
import com.meldabex.insights.settingsui.DeviceIDActivity;
import com.meldabex.insights.settingsui.ResetActivity;
import com.meldabex.insights.ua.UATagsUtil;
import com.meldabex.insights.ui.MckDialog;
import com.meldabex.insights.ui.MckDialogType;
import com.meldabex.insights.ui.MckRateAppDialog;
import com.meldabex.insights.util.Log;
import com.meldabex.insights.util.NetworkUtils;
import com.meldabex.insights.video.VideoPlayerGalleryActivity;
import com.meldabex.insights.video.modal.VideoDetail;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.subjects.ReplaySubject;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class HomeActivity extends NavDrawerActivity implements Handler.Callback, HomeScreenView, PromoBannerView {
    /**
     * Static, so the value is shared by every HomeActivity instance in the process; onStart sets
     * it true when the stored session number matches a configured one, and nothing in this class
     * sets it back to false.
     */
    private static boolean showRateDialog = false;
    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Set only through setSkipRateDialog; when true, onStart skips the whole rate-app check.
     */
    private static boolean skipRateDialog = false;
    private ArrayList<ArticleStub> articles;
    private ListView homeGrid;
    private HomeFeedAdapter feedAdapter;
    private ViewGroup registrationHook;
    private LinearLayout shimmerLayout;
    /**
     * Feed images that have finished, whether loaded or failed, compared against the size of
     * articles to decide when the shimmer goes away.
     */
    private int loadedCount = 0;
    private HomeScreenPresenter homeScreenPresenter;
    private PromoBannerPresenter promoBannerPresenter;
    private HomePage homePage;

    /**
     * Handed to the adapter as its image listener, so each feed image request reports back here on
     * success or failure.
     */
    private RequestListener<Drawable> glideListener = new RequestListener<Drawable>() {
        // Success and failure both count, so one broken image cannot keep the shimmer up; with 4
        // articles, the fourth callback of either kind hides it. Returning false tells Glide the
        // result was not consumed, so Glide still updates the target itself.
        private boolean countLoadedImage() {
            loadedCount++;
            if (loadedCount >= articles.size()) {
                shimmerLayout.setVisibility(View.GONE);
            }
            return false;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException glideException, Object model, Target<Drawable> target, boolean isFirstResource) {
            return countLoadedImage();
        }

        @Override
        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            return countLoadedImage();
        }
    };

    private final View.OnClickListener registerClickListener = view -> {
        Log.debug(TAG, "registrationClickListener onClick()");
        // Both tracking calls, tagged with the home-feed link path and the sign-up label, run
        // before navigation starts.
        new TrackingHelper.trackScreenLinks().execute("register_start>register>button>home_feed");
        new TrackingHelper.trackSignUpCTAClick().execute(getString(R.string.account_sign_up));
        // starts the manual registration process from the home feed registration card
        Bundle bundle = new Bundle();
        bundle.putSerializable("extraScreen", NavScreen.REGISTER);
        bundle.putBoolean("fromRegHook",true);
        CustomBackStack.getInstance().startActivityWithParentStack(
                AccountActivity.class, bundle, getActivity());
    };

    private ArticleSelectedListener articleSelectedListener = stub -> {
        Log.debug(TAG, "onArticleSelected()");
        Log.debug(TAG, "Selected Article - " + stub.getString("title"));
        // Tracking depends on the stub's section: Editor's Choice and Most Popular each log a
        // different event with the title, and any other section logs nothing here.
        if (stub.getInteractiveSectionTitle().equalsIgnoreCase("Editor's Choice"))
            new TrackingHelper.trackRecForYouLinks().execute(stub.getString("title"));
        else if (stub.getInteractiveSectionTitle().equalsIgnoreCase("Most Popular"))
            new TrackingHelper.trackMostPopularSwipe().execute(stub.getString("title"));

        // Only full-page interactive stubs need the network check; offline they get an error
        // dialog and stay on the feed, while every other stub, online or not, opens its url in the
        // in-app browser.
        if (!NetworkUtils.isNetworkAvailable(this) && stub.getBoolean("isFullPageCerosInteractive")) {
            MckDialog.createWithResId(MckDialogType.ERROR, R.string.dialog_requires_internet, false,
                    false).show(getSupportFragmentManager(), "fragMckDialog");
        } else {
            openInBrowser(stub.getString("url"));
        }
    };

    private SectionExpandListener sectionExpandListener = new SectionExpandListener() {
        @Override
        public void onSectionExpand(int id, boolean isExpanded) {
            Log.debug(TAG, "onSectionExpand()");
            // Only collapsing scrolls, treating the section id as a list position; expanding
            // leaves the scroll where it is.
            if (!isExpanded && homeGrid != null) {
                homeGrid.smoothScrollToPosition(id);
            }
        }
    };

    private SignUpPromoClickListener signUpPromoListener = () -> {
        new TrackingHelper.trackScreenLinks().execute("register_start>register>button>home_feed_promo");
        new TrackingHelper.trackSignUpCTAClick().execute(getString(R.string.account_sign_up));
        // After tracking, the presenter decides what the promo tap leads to.
        homeScreenPresenter.onSignUpPromoClick();
    };

    /**
     * Video tile taps go through the presenter rather than straight to openVideo.
     */
    private VideoTileClickListener videoTileClickListener = detail-> homeScreenPresenter.openVideo(detail);

    private TopicTagClickListener topicTagClickListener = article-> {
        // The display tag wins when present, else the article's own tag; its id, name and
        // subscribed flag go to BrowseNavItemActivity with the current topics count.
        Tag tag = article.getDisplayTag()==null?article.getTag(): article.getDisplayTag();
        new TrackingHelper.trackTagNavClicksTiles().execute();
        Bundle bundle = new Bundle();
        bundle.putString("navigation_item_id", tag.getString("navigationItemId"));
        bundle.putString("navigation_item_name",tag.getString("name"));
        bundle.putBoolean("isSubscribed", tag.getBoolean("subscribed"));
        bundle.putInt("topicsCount", TopicsManager.getInstance().getTopicsCount());
        bundle.putBoolean("allowSubscription", true);
        bundle.putBoolean("isFromNav", false);
        CustomBackStack.getInstance().startActivityWithParentStack(
                BrowseNavItemActivity.class, bundle, this);
    };

    @Override
    public void showBannerText(@NotNull String text, @NotNull String buttonText) {
        // Inflated with homeGrid as parent only for layout params, then added as a list header;
        // the two texts get prefixed content descriptions for screen readers.
        View v = LayoutInflater.from(this).inflate(R.layout.include_promotional_banner, homeGrid, false);
        TextView promoTV = v.findViewById(R.id.promotional_tv);
        TextView typeTV = v.findViewById(R.id.promotional_type_tv);
        promoTV.setText(text);
        typeTV.setText(buttonText);
        promoTV.setContentDescription("Link to ."+text);
        typeTV.setContentDescription("."+buttonText);
        homeGrid.addHeaderView(v);
        // The delegate rewrites the list's collection info: the row count passed is the row count
        // minus itself, so always zero, while column count, hierarchy and selection mode are
        // copied unchanged.
        homeGrid.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                AccessibilityNodeInfo.CollectionInfo collectionInfo = info.getCollectionInfo();
                AccessibilityNodeInfo.CollectionInfo modifiedInfo = AccessibilityNodeInfo.CollectionInfo.obtain(collectionInfo.getRowCount() - collectionInfo.getRowCount(), collectionInfo.getColumnCount(), collectionInfo.isHierarchical(), collectionInfo.getSelectionMode());
                info.setCollectionInfo(modifiedInfo);
            }
        });
        // A banner tap is handed to the promo presenter.
        v.setOnClickListener(view -> promoBannerPresenter.dispatchBanner());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.debug(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // content_frame is looked up after super.onCreate, and this screen's layout is inflated
        // into it.
        ViewGroup viewGroup = findViewById(R.id.content_frame);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        layoutInflater.inflate(R.layout.activity_home_new, viewGroup);
        homeGrid = findViewById(R.id.home_grid);
        articles = new ArrayList<>();
        feedAdapter = new HomeFeedAdapter();
        // Every adapter listener is set here, before setAdapter below.
        feedAdapter.setSectionExpandListener(sectionExpandListener);
        feedAdapter.setImageListener(glideListener);
        feedAdapter.setArticleListener(articleSelectedListener);
        feedAdapter.setVideoTileListener(videoTileClickListener);
        feedAdapter.setTopicTagListener(topicTagClickListener);

        shimmerLayout = findViewById(R.id.shimmer_layout);
        // Inflated without a parent and hidden at first; onHomeLoaded makes it visible only for a
        // signed-out user.
        registrationHook = (ViewGroup) getLayoutInflater().inflate(R.layout.grid_card_registration, null);
        if (registrationHook != null) {
            registrationHook.setVisibility(View.GONE);
            TextView registerButton = registrationHook.findViewById(R.id.registrationHookButton);
            registerButton.setOnClickListener(registerClickListener);
        }

        // Signed-out users get the card as a footer before setAdapter, since older ListView
        // versions accept footers only before an adapter is set.
        if (UserManager.getInstance().getUser(this) == null) {
            homeGrid.addFooterView(registrationHook);
        }

        // The toggle manager is passed into the home presenter below.
        ToggleManager tm = ToggleManager.getInstance();
        homeGrid.setAdapter(feedAdapter);


        // One feed config serves both presenters: the API client is built with an authentication
        // repository, the feed service comes from it, and the repository combines service, config
        // and resources before the presenter takes this activity as its view.
        FeedConfig config = FeedConfig.getInstance(getApp());
        promoBannerPresenter = new PromoBannerPresenter(this);
        promoBannerPresenter.loadBanner(config);
        ApiClient apiClient = ApiClient.getInstance(config, AuthenticationRepository.create(this));
        FeedApiClient client = apiClient.createService(FeedApiClient.class);
        ResourceProvider rs = new ResourceProvider(this);
        HomeScreenRepository repository = new HomeScreenRepository(client, config, rs);
        homeScreenPresenter = new HomeScreenPresenter(this, repository, new AnalyticsTracker(), tm);
        // The user is null when nobody is signed in; the presenter receives it as is.
        homeScreenPresenter.onUserLoaded(UserManager.getInstance().getUser(this));

    }

    @Override
    protected void onStart() {
        Log.debug(TAG, "onStart()");
        super.onStart();
        new TrackingHelper.track().execute("home0", "channel");
        Log.debug(TAG, "getRateAppCompleted()");
        // The rate dialog is only considered when rating is not marked completed in prefs, remote
        // config enables it, and skipRateDialog is off.
        if (!this.getSharedPreferences("meldabex_prefs", Context.MODE_PRIVATE).getBoolean("rateAppCompleted", false)
                && FeedConfig.getInstance(getApp()).getBooleanValue("showRateAppAndroid") && !skipRateDialog) {
            MeldaBexApp app = getApp();
            Log.debug(TAG, "setShowRateDialog()");
            SharedPreferences preferences = app.getSharedPreferences("meldabex_prefs", Context.MODE_PRIVATE);
            // The stored session number is read but not changed here; stored 5 with configured
            // sessions [3, 5, 10] matches and sets the flag, while 4 matches nothing.
            int rateAppSession = preferences.getInt("rateAppSession", 0);
            Integer[] rateAppSessions = FeedConfig.getInstance(app).getArrayValue("rateAppSessions");
            for (int session : rateAppSessions) {
                if (rateAppSession == session) {
                    Log.debug(TAG, "setShowRateDialog() -> Enabled showRateDialog -> " + rateAppSession);
                    showRateDialog = true;
                    break;
                }
            }
            // The flag is static and tested after the loop, so a value set on an earlier start
            // also shows the dialog now even when this session number does not match.
            if (showRateDialog) {
                DialogFragment dialog = new MckRateAppDialog();
                dialog.show(getSupportFragmentManager(), "fragMckDialog");
            }
        }
        UATagsUtil.addTag("HOME_PAGE");
    }
    private void onHomeLoaded(){
        Log.debug(TAG, "onLoadingComplete()");
        // The adapter gets the whole page first; the footer card is handled afterwards.
        feedAdapter.updatePage(homePage);
        if (UserManager.getInstance().getUser(getActivity()) == null) {
            registrationHook.setVisibility(View.VISIBLE);
            // The footer count check keeps the card from being added twice when onCreate already
            // added it; setAdapter is called again after adding, matching the
            // footer-before-adapter rule.
            if (homeGrid.getFooterViewsCount() == 0) {
                homeGrid.addFooterView(registrationHook);
                homeGrid.setAdapter(feedAdapter);
            }
        } else {
            // Signed-in users lose the card; removeFooterView just returns false if it was never
            // added.
            homeGrid.removeFooterView(registrationHook);
        }
    }
    public static void setSkipRateDialog(boolean skip) {
        skipRateDialog = skip;
    }

    private void openInBrowser(String url) {
        // Opens WebBrowser with the url extra, keeping the current stack as parent; article taps
        // and openUrl both come through here.
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        CustomBackStack.getInstance().startActivityWithParentStack(
                WebBrowser.class, bundle, getActivity());
    }

    @Override
    public void openVideo(VideoDetail detail) {
        Intent intent = new Intent(this, VideoPlayerGalleryActivity.class);
        intent.putExtra("videoDetail", detail);
        startActivity(intent);
    }

    @Override
    public void observeHomePage(ReplaySubject<HomePage> observer) {
        // A ReplaySubject replays earlier values to a new subscriber, so a page emitted before
        // this call still arrives, and observeOn keeps view updates on the main thread. Each
        // emission replaces homePage, hides the shimmer and refreshes the feed; errors are left to
        // BaseObserver.
        observer.observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<HomePage>(){
            @Override
            public void onNext(@NonNull HomePage homePage) {
                HomeActivity.this.homePage = homePage;
                shimmerLayout.setVisibility(View.GONE);
                onHomeLoaded();
            }
        });

    }

    @Override
    public void openCollection(@NotNull String sectionId) {
        Intent intent = new Intent(this, CollectionsActivity.class);
        // The extras mark this launch as a deep link, as up navigation and as a special
        // collection.
        intent.putExtra("from_deep_link", true);
        intent.putExtra("sectionID", sectionId);
        intent.putExtra("isFromUp", true);
        intent.putExtra("extraIsSpecialCollection", true);
        startActivity(intent);
    }

    @Override
    public void showRegistration() {
        // Same extras as the register card tap, but with no tracking.
        Bundle bundle = new Bundle();
        bundle.putSerializable("extraScreen", NavScreen.REGISTER);
        bundle.putBoolean("fromRegHook", true);
        CustomBackStack.getInstance().startActivityWithParentStack(
                AccountActivity.class, bundle, getActivity());
    }
    @Override
    public void openUrl(@NotNull String url) {
        openInBrowser(url);
    }

    @Override
    public void openArticle(@NotNull String id) {
        // A special collection article is opened by passing its id as the navigation item id, with
        // feed key "collectionURL", an empty name and fixed drawer highlight and category strings.
        Bundle bundle = new Bundle();
        bundle.putString("navigation_item_id", id); // Special collection article
        bundle.putString("extraFeedKey", "collectionURL"); // Special collection article
        bundle.putString("navigation_item_name", "");
        bundle.putString("extraDrawerHighlight", "Special Collections");
        bundle.putString("extraCategoryName", "Special collection");
        bundle.putBoolean("isFromCollection", true);
        bundle.putBoolean("extraIsSpecialCollection", true);
        CustomBackStack.getInstance().startActivityWithParentStack(
                BrowseNavItemActivity.class, bundle, this);
    }

    @Override
    public boolean handleMessage(Message message) {
        Log.debug(TAG, "handleMessage()");
        // Codes 1 and 2 map to the no-internet and server-error dialogs and return true to stop
        // further handling; any other code returns false so the Handler's own handleMessage runs.
        int what = message.what;

        if (what == 1) {
            DialogFragment dialog = MckDialog.createWithResId(MckDialogType.ERROR, R.string.dialog_no_internet, true, false);
            dialog.show(getSupportFragmentManager(), "fragMckDialog");
            return true;
        } else if (what == 2) {
            DialogFragment dialog = MckDialog.createWithResId(MckDialogType.ERROR, R.string.dialog_server_error, true, false);
            dialog.show(getSupportFragmentManager(), "fragMckDialog");
            return true;
        }

        return false;
    }

    @Override
    public void showShimmer() {
        // Hidden again by the image listener or by observeHomePage when a page arrives.
        shimmerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.debug(TAG, "onCreateOptionsMenu()");
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.debug(TAG, "onOptionsItemSelected()");

        // Each of the three items opens its activity with no extras, using the current stack as
        // parent.
        if (item.getItemId() == R.id.action_reset_app) {
            CustomBackStack.getInstance().startActivityWithParentStack(ResetActivity.class, null, this);
            return true;
        } else if (item.getItemId() == R.id.action_device_id) {
            CustomBackStack.getInstance().startActivityWithParentStack(DeviceIDActivity.class, null, this);
            return true;
        } else if (item.getItemId() == R.id.search) {
            CustomBackStack.getInstance().startActivityWithParentStack(SearchActivity.class, null, this);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.debug(TAG, "onPrepareOptionsMenu()");
        // Reset and device-ID items are visible only when getApp().isInternalApp() is true; the
        // null checks cover a menu without these items.
        MenuItem menuItem = menu.findItem(R.id.action_reset_app);
        if (menuItem != null) menuItem.setVisible(getApp().isInternalApp());
        menuItem = menu.findItem(R.id.action_device_id);
        if (menuItem != null) menuItem.setVisible(getApp().isInternalApp());

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume, so the title follows sign-in changes made on other screens.
        setTitle(UserManager.getInstance().getUser(this) != null?R.string.insights_for_you:R.string.latest_thinking);
    }

    @Override
    public void setPromoSignUpListener() {
        // The guard covers a call made before onCreate has created the adapter.
        if (feedAdapter != null) {
            feedAdapter.setSignUpPromoListener(signUpPromoListener);
        }
    }
}
