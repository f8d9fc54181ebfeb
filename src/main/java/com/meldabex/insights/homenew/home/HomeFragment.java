/*
 * Shows the home feed list and reacts to its taps. onCreate builds the HomeFeedAdapter with its
 * click and image listeners, and a HomeScreenPresenter over a HomeScreenRepository. onCreateView
 * inflates the list and the registration footer. onViewCreated then attaches the adapter, starts
 * the promo banner load and hands the current user to the presenter. observeHomePage feeds each
 * HomePage into the adapter on the main thread, while the open methods start other screens through
 * CustomBackStack or intents. onStart decides whether to offer the rate-app dialog and refreshes
 * the user.
 */
package com.meldabex.insights.homenew.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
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
import com.meldabex.insights.home.HomeActivity;
import com.meldabex.insights.home.ResourceProvider;
import com.meldabex.insights.home.adapter.ArticleSelectedListener;
import com.meldabex.insights.home.adapter.HomeFeedAdapter;
import com.meldabex.insights.home.adapter.SectionExpandListener;
import com.meldabex.insights.home.adapter.SignUpPromoClickListener;
import com.meldabex.insights.home.adapter.TopicTagClickListener;
import com.meldabex.insights.home.adapter.VideoTileClickListener;
import com.meldabex.insights.home.presenter.HomeScreenPresenter;
import com.meldabex.insights.home.repository.HomeScreenRepository;
import com.meldabex.insights.home.view.HomeScreenView;
import com.meldabex.insights.homenew.BaseFragment;
import com.meldabex.insights.homenew.sectionfeed.BrowseNavItemActivity;
import com.meldabex.insights.homenew.sectionfeed.CollectionsActivity;
import com.meldabex.insights.pomotionalbanner.presenter.PromoBannerPresenter;
import com.meldabex.insights.pomotionalbanner.view.PromoBannerView;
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

/**
 * Home feed screen. Contains a ListView with tiles for Editor's Choices and
 * Most Popular Tag sections.
 */
public class HomeFragment extends BaseFragment
        implements Handler.Callback, HomeScreenView, PromoBannerView {

    /**
     * Log tag for this class's debug output; it is taken from HomeActivity, so entries appear
     * under that name.
     */
    private static final String TAG = HomeActivity.class.getSimpleName();

    private ListView homeList;
    /**
     * Static, so it persists across fragment instances. The only assignment sets it to true, at
     * the session match in onStart. After that, the dialog is offered on each later start that
     * passes the other checks.
     */
    private static boolean showRateDialog = false;
    /**
     * Static flag set through setRateDialogDismissed; while true, onStart skips the session check
     * and the dialog.
     */
    private static boolean rateDialogDismissed = false;

    /**
     * Counts finished image loads, failed and successful alike, so the shimmer can be hidden once
     * the count reaches the article count.
     */
    private int loadedCount = 0;
    private HomeFeedAdapter feedAdapter;
    /**
     * Starts empty in onCreate; its size is the threshold loadedCount must reach before the
     * shimmer is hidden.
     */
    private ArrayList<ArticleStub> articles;
    private HomePage homePage;

    private PromoBannerPresenter promoBannerPresenter;
    private HomeScreenPresenter presenter;
    private FeedConfig feedConfig;
    private ViewGroup registrationView;
    private LinearLayout shimmerLayout;

    /**
     * Given to the adapter for its image requests. Both callbacks return false, so Glide still
     * applies its usual handling to the target; the listener only counts completions.
     */
    private RequestListener<Drawable> imageListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e,
                                    Object model,
                                    Target<Drawable> target,
                                    boolean isFirstResource) {
            // Failures count toward the total so one broken image cannot keep the shimmer visible.
            loadedCount++;

            if (loadedCount >= articles.size()) {
                shimmerLayout.setVisibility(View.GONE);
            }

            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource,
                                       Object model,
                                       Target<Drawable> target,
                                       DataSource dataSource,
                                       boolean isFirstResource) {
            return onImageLoaded();
        }

        // Helper method to handle image load completion
        public boolean onImageLoaded() {
            // Success path, counted the same way as a failure.
            loadedCount++;

            if (loadedCount >= articles.size()) {
                shimmerLayout.setVisibility(View.GONE);
            }

            return false;
        }
    };


    /**
     * Fragment Life Cycle
     */

    @Override
    public void onCreate(@Nullable Bundle savedInstance) {
        // The listener fields used below are set by field initializers, which run when the
        // fragment is constructed, so they are non-null here even though they are declared later.
        super.onCreate(savedInstance);

        articles = new ArrayList<>();
        feedAdapter = new HomeFeedAdapter();
        feedAdapter.setSectionExpandListener(sectionExpandListener);
        feedAdapter.setImageListener(imageListener);
        feedAdapter.setArticleListener(articleListener);
        feedAdapter.setVideoTileListener(this.videoTileListener);
        feedAdapter.setTopicTagListener(this.topicTagListener);

        // This one FeedConfig is used by the ApiClient, the repository and the promo banner load.
        feedConfig = FeedConfig.getInstance(getMeldaBexApp());

        promoBannerPresenter = new PromoBannerPresenter(this);

        AuthenticationRepository authenticationRepository =
                AuthenticationRepository.create(getActivity());

        ApiClient apiClient = ApiClient.getInstance(feedConfig, authenticationRepository);

        FeedApiClient feedApiClient = apiClient.createService(FeedApiClient.class);

        ResourceProvider resourceProvider = new ResourceProvider(getContext());

        HomeScreenRepository repository =
                new HomeScreenRepository(feedApiClient, feedConfig, resourceProvider);

        // The presenter receives this fragment as its view.
        presenter =
                new HomeScreenPresenter(this, repository, new AnalyticsTracker(),
                        ToggleManager.getInstance());
    }

    /**
     * Section expand listener, scrolls back to a collapsed section.
     */
    private SectionExpandListener sectionExpandListener = new SectionExpandListener() {
        @Override
        public void onSectionExpand(int itemPos, boolean isExpanded) {
            Log.debug(TAG, "onSectionExpand()");
            // Only a collapse scrolls back; homeList stays null until onCreateView has run.
            if (!isExpanded) {
                if (homeList != null) {
                    // scroll to the top of the list item
                    homeList.smoothScrollToPosition(itemPos);
                }
            }
        }
    };

    /**
     * Tracks the sign-up tap, then lets the presenter decide where the promo leads; attached to
     * the adapter only through setPromoSignUpListener.
     */
    private SignUpPromoClickListener signUpPromoListener = () -> {
        new TrackingHelper.trackScreenLinks().execute("register_start>register>button>home_feed_promo");
        new TrackingHelper.trackSignUpCTAClick().execute(getString(R.string.account_sign_up) );
        presenter.onSignUpPromoClick();
    };

    private VideoTileClickListener videoTileListener = (VideoDetail detail) -> {
        presenter.openVideo(detail);
    };

    private TopicTagClickListener topicTagListener = stub -> {

        // Prefers the display tag over the plain tag, as PostViewData does. One of the two must be
        // present, since tag is dereferenced without a check.
        Tag tag = stub.getDisplayTag();

        if (tag == null) {
            tag = stub.getTag();
        }

        new TrackingHelper.trackTagNavClicksTiles().execute();

        // Opens the tag's browse screen with subscription allowed, marked as not coming from
        // navigation, and carrying the current topics count.
        Bundle homeBrowseBundle = new Bundle();
        homeBrowseBundle.putString("navigation_item_id", tag.getString("navigationItemId"));
        homeBrowseBundle.putString("navigation_item_name", tag.getString("name"));
        homeBrowseBundle.putBoolean("isSubscribed", tag.getBoolean("subscribed"));
        homeBrowseBundle.putInt("topicsCount", TopicsManager.getInstance().getTopicsCount());
        homeBrowseBundle.putBoolean("allowSubscription", true);
        homeBrowseBundle.putBoolean("isFromNav", false);
        CustomBackStack.getInstance().startActivityWithParentStack(BrowseNavItemActivity.class, homeBrowseBundle, getActivity());
    };

    /**
     * Article Selection Listener. Start a new web view activity,
     * using the tapped article!.
     */

    private ArticleSelectedListener articleListener = stub -> {
        Log.debug(TAG, "onArticleSelected()");
        Log.debug(TAG, "Selected Article - " + stub.getString("title"));

        // Tracks the tap by the tile's section title, compared without case; titles other than
        // these two are not tracked.
        if ( stub.getInteractiveSectionTitle().equalsIgnoreCase("Editor's Choice")) {
            new TrackingHelper.trackRecForYouLinks().execute(stub.getString("title"));
        } else if ( stub.getInteractiveSectionTitle().equalsIgnoreCase("Most Popular")) {
            new TrackingHelper.trackMostPopularSwipe().execute(stub.getString("title"));
        }

        // Only full-page Ceros interactives need the network here. Example: offline with
        // isFullPageCerosInteractive true shows the error dialog, while being online, or any other
        // article, opens the url in WebBrowser. With no context the check fails and the url is
        // opened.
        if (getContext() != null && !NetworkUtils.isNetworkAvailable(getContext())
                && stub.getBoolean("isFullPageCerosInteractive")) {
            DialogFragment errorDialog =
                    MckDialog.createWithResId(
                            MckDialogType.ERROR,
                            R.string.dialog_requires_internet,
                            false,
                            false);
            // The fragment manager is null when the fragment is not attached, and then no dialog
            // is shown.
            if (getFragmentManager() != null) {
                errorDialog.show(getFragmentManager(), "fragMckDialog");
            }
        } else {
            openInBrowser(stub.getString("url"));
        }
    };

    /**
     * Click listener of the registration hook button shown in the list footer.
     */

    private final View.OnClickListener registerClickListener = v -> {
        // Same registration launch as showRegistration, preceded by two tracking calls.
        Log.debug(TAG, "registrationClickListener onClick()");

        new TrackingHelper.trackScreenLinks().execute("register_start>register>button>home_feed");
        new TrackingHelper.trackSignUpCTAClick().execute( getString(R.string.account_sign_up) );

        Bundle regBundle = new Bundle();
        regBundle.putSerializable("extraScreen", NavScreen.REGISTER);
        regBundle.putBoolean("fromRegHook", true);
        CustomBackStack.getInstance().startActivityWithParentStack(AccountActivity.class, regBundle, getActivity());
    };

    /**
     * Fragment Life Cycle
     */

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_home, container, false);
        homeList = view.findViewById(R.id.home_grid);
        shimmerLayout = view.findViewById(R.id.shimmer_layout);

        // Inflated without a parent and kept as a field, so onHomeLoaded can later show, add or
        // remove this same footer; it stays hidden until a page has loaded.
        registrationView =
                (ViewGroup) getLayoutInflater().inflate(R.layout.grid_card_registration, null);

        if (registrationView != null) {
            registrationView.setVisibility(View.GONE);

            TextView registerButton = registrationView.findViewById(R.id.registrationHookButton);
            registerButton.setOnClickListener(registerClickListener);
        }

        // Signed-out users get the footer now, before onViewCreated sets the adapter, so the
        // ListView wraps the adapter with it.
        if (UserManager.getInstance().getUser(getContext()) == null) {
            homeList.addFooterView(registrationView);
        }

        return view;
    }

    @Override
    public void onStart() {
        Log.debug(TAG, "onStart()");
        super.onStart();

        new TrackingHelper.track().execute("home0", "channel");

            Log.debug(TAG, "getRateAppCompleted()");
            // Rate-app rule: nothing happens once rateAppCompleted is stored, when the
            // showRateAppAndroid flag is off, or after a dismissal. Otherwise the stored
            // rateAppSession must equal one of the rateAppSessions values. Example: session 3 with
            // values [3, 10] shows the dialog, while session 4 does not. With no activity,
            // rateAppCompleted reads as false.
            boolean rateAppCompleted =
                    (getActivity() != null && getActivity().getSharedPreferences(
                            "meldabex_prefs", Context.MODE_PRIVATE)
                            .getBoolean("rateAppCompleted", false));

            if (!rateAppCompleted) {
                FeedConfig fC = FeedConfig.getInstance(getMeldaBexApp());
                boolean showRateAppEnabled = fC.getBooleanValue("showRateAppAndroid");
                if (showRateAppEnabled && !rateDialogDismissed) {
                    MeldaBexApp app = getMeldaBexApp();
                    Log.debug(TAG, "setShowRateDialog()");
                    SharedPreferences prefs =
                            app.getSharedPreferences("meldabex_prefs", Context.MODE_PRIVATE);
                    int rateAppSession = prefs.getInt("rateAppSession", 0);

                    fC = FeedConfig.getInstance(app);
                    Integer[] rateAppSessions = fC.getArrayValue("rateAppSessions");

                    // Unboxes each Integer and stops at the first match.
                    for (int session : rateAppSessions) {
                        if (rateAppSession == session) {
                            Log.debug(TAG, "setShowRateDialog() -> Enabled showRateDialog -> " + rateAppSession);
                            showRateDialog = true;
                            break;
                        }
                    }
                    if (showRateDialog) {
                        DialogFragment errorDialog = new MckRateAppDialog();
                        if (getFragmentManager() != null) {
                            errorDialog.show(getFragmentManager(), "fragMckDialog");
                        }
                    }
                }
            }

        UATagsUtil.addTag("HOME_PAGE");

        // Passes the current user, possibly null, to the presenter on every start.
        presenter.onUserRefresh(UserManager.getInstance().getUser(getContext()));
    }

    /**
     * Static, so the value applies to every HomeFragment in the process until changed again.
     */
    public static void setRateDialogDismissed(boolean dismissed) {
        rateDialogDismissed = dismissed;
    }

    /**
     * Helpers
     */

    private void openInBrowser(String url) {
        // Every browser open in this fragment goes through here, passing the url as the only
        // extra.
        Bundle args = new Bundle();
        args.putString("url", url);
        CustomBackStack.getInstance().startActivityWithParentStack(WebBrowser.class, args, getActivity());
    }

    /**
     * Pushes homePage into the adapter, then syncs the registration footer with sign-in state.
     * Signed out: show the footer, and stop there if the list already has any footer; otherwise
     * add it and set the adapter again. Signed in: remove the footer, and set the adapter again
     * only while the presenter reports loading.
     */
    private void onHomeLoaded() {
        Log.debug(TAG, "onLoadingComplete()");
        feedAdapter.updatePage(homePage);

        if (UserManager.getInstance().getUser(getContext()) == null) {
            registrationView.setVisibility(View.VISIBLE);
            // Counts any footer, not just registrationView.
            if (homeList.getFooterViewsCount() != 0) {
                return;
            }
            homeList.addFooterView(registrationView);
        } else {
            homeList.removeFooterView(registrationView);
            if (!presenter.isLoading()) {
                return;
            }
        }

        // Setting the adapter again lets the ListView rebuild its wrapper around the changed
        // footer list.
        homeList.setAdapter(feedAdapter);
    }

    @Override
    public void openVideo(VideoDetail detail) {
        final Intent intent = new Intent(getActivity(), VideoPlayerGalleryActivity.class);
        intent.putExtra("videoDetail", detail);
        startActivity(intent);
    }

    @Override
    public void observeHomePage(ReplaySubject<HomePage> pageObservable) {
        // A ReplaySubject replays earlier pages to this subscriber, so a page emitted before
        // subscription still arrives. Results are moved to the main thread because the handler
        // touches views; each page hides the shimmer and rebuilds the list.
        pageObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<HomePage>() {
                    @Override
                    public void onNext(@NonNull HomePage page) {
                        homePage = page;
                        shimmerLayout.setVisibility(View.GONE);
                        onHomeLoaded();
                    }
                });
    }

    @Override
    public void openCollection(@NotNull String id) {
        // Starts CollectionsActivity as a special collection opened from a deep link, with id as
        // the section id.
        Intent intent = new Intent(getActivity(), CollectionsActivity.class);
        intent.putExtra("from_deep_link", true);
        intent.putExtra("sectionID", id);
        intent.putExtra("isFromUp", true);
        intent.putExtra("extraIsSpecialCollection", true);
        startActivity(intent);
    }

    @Override
    public void showRegistration() {
        // Opens AccountActivity on the registration screen, flagged as coming from the
        // registration hook.
        Bundle regBundle = new Bundle();
        regBundle.putSerializable("extraScreen", NavScreen.REGISTER);
        regBundle.putBoolean("fromRegHook", true);
        CustomBackStack.getInstance().startActivityWithParentStack(AccountActivity.class, regBundle, getActivity());

    }

    @Override
    public void openUrl(@NotNull String url) {
        openInBrowser(url);
    }

    @Override
    public void openArticle(@NotNull String itemId) {
        // Opens the item as a special collection in BrowseNavItemActivity. It uses itemId as the
        // navigation item id, with an empty name and the collectionURL feed key.
        Bundle args = new Bundle();
        args.putString("navigation_item_id", itemId);
        args.putString("extraFeedKey", "collectionURL");
        args.putString("navigation_item_name", "");
        args.putString("extraDrawerHighlight", "Special Collections");
        args.putString("extraCategoryName", "Special collection");
        args.putBoolean("isFromCollection", true);
        args.putBoolean("extraIsSpecialCollection", true);
        CustomBackStack.getInstance().startActivityWithParentStack(BrowseNavItemActivity.class, args, getActivity());
    }

    @Override
    public void showBannerText(@NotNull String bannerText, @NotNull String bannerCTALabel) {
        // Inflating against homeList without attaching gives the banner list-item layout params
        // before it is added as a header.
        View bannerView =
                LayoutInflater
                        .from(getContext())
                        .inflate(R.layout.include_promotional_banner, homeList, false);
        TextView bannerTextView = bannerView.findViewById(R.id.promotional_tv);
        TextView bannerCTALabelTextView = bannerView.findViewById(R.id.promotional_type_tv);
        bannerTextView.setText(bannerText);
        bannerCTALabelTextView.setText(bannerCTALabel);
        // Accessibility labels are built from the same texts, with fixed prefixes.
        bannerTextView.setContentDescription("Link to ." + bannerText);
        bannerCTALabelTextView.setContentDescription("." + bannerCTALabel);

        homeList.addHeaderView(bannerView);
        // Reports the list's collection as having zero rows, since row count minus itself is
        // always 0, while keeping column count, hierarchy and selection mode. Example: a list
        // reporting 12 rows is announced with 0.
        homeList.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host,
                                                          AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                AccessibilityNodeInfo.CollectionInfo current = info.getCollectionInfo();
                info.setCollectionInfo(AccessibilityNodeInfo.CollectionInfo
                        .obtain(current.getRowCount() - current.getRowCount(), current.getColumnCount(),
                                current.isHierarchical(), current.getSelectionMode()));
            }
        });

        // A tap on the banner is handled by the promo banner presenter.
        bannerView.setOnClickListener(view -> promoBannerPresenter.dispatchBanner());
    }

    @Override
    public boolean handleMessage(Message msg) {
        Log.debug(TAG, "handleMessage()");

        // what 1 shows the no-internet dialog and what 2 the server-error dialog, both returning
        // true. Any other value returns false, leaving the message to the Handler's own
        // handleMessage.
        if (msg.what == 1) {
            DialogFragment dialog =
                    MckDialog.createWithResId(MckDialogType.ERROR,
                            R.string.dialog_no_internet, true, false);
            if (getFragmentManager() != null) {
                dialog.show(getFragmentManager(), "fragMckDialog");
            }

            return true;
        }

        if (msg.what == 2) {
            DialogFragment dialog =
                    MckDialog.createWithResId(MckDialogType.ERROR,
                            R.string.dialog_server_error, true, false);
            if (getFragmentManager() != null) {
                dialog.show(getFragmentManager(), "fragMckDialog");
            }
            return true;
        }

        return false;
    }

    @Override
    public void showShimmer() {
        // shimmerLayout is only set in onCreateView, so this needs the view to exist.
        shimmerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so homeList and any registration footer are in place before the
        // adapter is set. It then starts the banner load and passes the current user, possibly
        // null, to the presenter.
        homeList.setAdapter(feedAdapter);
        promoBannerPresenter.loadBanner(feedConfig);
        presenter.onUserLoaded(UserManager.getInstance().getUser(getContext()));
    }

    @Override
    public void setPromoSignUpListener() {
        // feedAdapter is created in onCreate; before that the call does nothing.
        if ( feedAdapter != null ) {
            feedAdapter.setSignUpPromoListener(signUpPromoListener);
        }
    }
}
