/*
 * Shows the topics screen: a top slot holding either a sign-up prompt or the user's chosen topics,
 * and below it a list of all topics. onCreate wires a TopicsPresenter and a sign-up presenter to
 * this fragment, onViewCreated builds both adapters, and onStart asks the presenter to load topics
 * for the current user. The presenter then calls back through the TopicsView and SignUpJourneyView
 * methods to fill the lists, swap the top slot or open other screens, and taps on any topic row
 * return through onTopicClick to the presenter.
 */
package com.meldabex.insights.homenew.topics.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldabex.insights.CustomBackStack;
import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.R;
import com.meldabex.insights.account.AccountActivity;
import com.meldabex.insights.account.TopicsActivity;
import com.meldabex.insights.account.TopicsManager;
import com.meldabex.insights.account.UserManager;
import com.meldabex.insights.analytics.AnalyticsTracker;
import com.meldabex.insights.api.ApiClient;
import com.meldabex.insights.auth.AuthenticationRepository;
import com.meldabex.insights.event.NavScreen;
import com.meldabex.insights.home.ResourceProvider;
import com.meldabex.insights.homenew.BaseFragment;
import com.meldabex.insights.homenew.sectionfeed.BrowseNavItemActivity;
import com.meldabex.insights.homenew.sectionfeed.CollectionsActivity;
import com.meldabex.insights.homenew.sectionfeed.MostPopularActivity;
import com.meldabex.insights.homenew.signup.SignUpJourneyDetail;
import com.meldabex.insights.homenew.signup.SignUpJourneyPresenter;
import com.meldabex.insights.homenew.signup.SignUpJourneyView;
import com.meldabex.insights.homenew.signup.SignUpViewRenderer;
import com.meldabex.insights.homenew.topics.presenter.SignUpJourneyOnTopicPresenter;
import com.meldabex.insights.homenew.topics.presenter.TopicsPresenter;
import com.meldabex.insights.homenew.topics.repository.SignUpJourneyOnTopicRepository;
import com.meldabex.insights.homenew.topics.repository.TopicsClient;
import com.meldabex.insights.homenew.topics.repository.TopicsRepository;

import java.util.List;

public class TopicsFragment extends BaseFragment implements TopicsView, SignUpJourneyView, TopicAdapter.OnTopicClickListener {
    private TopicsPresenter presenter;
    private View rootView;
    private SignUpJourneyPresenter signUpPresenter;
    /**
     * Set only in showSignUp, so it stays null until the sign-up prompt has been shown at least
     * once.
     */
    private SignUpViewRenderer signUpRenderer;
    /**
     * Built in onViewCreated but attached to a list only when showYourTopics inflates one.
     */
    private TopicAdapter yourTopicsAdapter;
    private TopicAdapter allTopicsAdapter;

    public TopicsFragment() {
    }

    @Override
    public void showYourTopics(List<TopicItem> yourTopics) {
        // Inflates a fresh your-topics layout on every call and swaps it into the top slot,
        // replacing the sign-up prompt or an earlier copy; the adapter is reused, so its click
        // listener carries over.
        FrameLayout container = rootView.findViewById(R.id.top_container);
        View yourTopicsView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.include_your_topic_container, container, false);
        container.removeAllViews();
        container.addView(yourTopicsView);

        View headingText = yourTopicsView.findViewById(R.id.your_topics_tv);
        // Moves accessibility focus to the new heading so screen readers announce the section that
        // was just swapped in.
        headingText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        View editTopicText = yourTopicsView.findViewById(R.id.edit_add_topics_tv);
        editTopicText.setOnClickListener(view -> {
            presenter.onPersonalizeClicked();
        });

        RecyclerView yourTopicsList = yourTopicsView.findViewById(R.id.your_topics_lv);
        yourTopicsAdapter.setItems(yourTopics);
        yourTopicsList.setAdapter(yourTopicsAdapter);
        // The RecyclerView is new on each call, so it needs its own layout manager each time.
        yourTopicsList.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept so later presenter callbacks can find the top slot; every method that touches it
        // depends on onViewCreated having run first.
        rootView = view;
        RecyclerView allTopics = rootView.findViewById(R.id.all_topics_rv);
        allTopicsAdapter = new TopicAdapter();
        // Both adapters get this fragment as listener before any row exists, since holders copy
        // the listener when they are created.
        allTopicsAdapter.setClickListener(this);
        allTopics.setLayoutManager(new LinearLayoutManager(view.getContext()));
        allTopics.setAdapter(allTopicsAdapter);

        yourTopicsAdapter = new TopicAdapter();
        yourTopicsAdapter.setClickListener(this);
    }

    @Override
    public void openSignIn() {
        Bundle extras = new Bundle();
        extras.putSerializable("extraScreen", NavScreen.SIGN_IN);

        CustomBackStack backStack = CustomBackStack.getInstance();
        backStack.startActivityWithParentStack(AccountActivity.class, extras, getActivity());
    }

    @Override
    public void show(SignUpJourneyDetail signUpJourneyDetail) {
        // signUpRenderer is only set by showSignUp, so this relies on showSignUp having run before
        // it.
        signUpRenderer.render(signUpJourneyDetail);
    }

    @Override
    public void openEditorsChoice(TopicItem item) {
        // Carries the same navigation extras as openBrowseNavItem plus a title, feed key and
        // editors-choice flag, but opens CollectionsActivity instead.
        Bundle extras = new Bundle();
        extras.putString("extraTitle", item.getTitle());
        extras.putString("extraFeedKey", item.getFeedKey());
        extras.putString("navigation_item_id", item.getId());
        extras.putString("navigation_item_name", item.getTitle());
        extras.putBoolean("isSubscribed", item.isSubscribed());
        extras.putBoolean("allowSubscription", item.isAllowSubscription());
        // The count is read from TopicsManager at tap time, not when the list was loaded.
        extras.putInt("topicsCount", TopicsManager.getInstance().getTopicsCount());
        extras.putBoolean("isFromNav", true);
        extras.putBoolean("extraIsEditorsChoice", true);

        CustomBackStack backStack = CustomBackStack.getInstance();
        backStack.startActivityWithParentStack(CollectionsActivity.class, extras, getContext());
    }

    @Override
    public void hideSignUp() {
        // Guards the case where the prompt was never shown, because the renderer only exists after
        // showSignUp.
        if (signUpRenderer != null) {
            signUpRenderer.hide();
        }
    }

    @Override
    public void onTopicClick(TopicItem item) {
        presenter.onTopicClicked(item);
    }

    @Override
    public void showAllTopics(List<TopicItem> processedItems) {
        // The style must be set before setItems, because header holders read it only when they are
        // created.
        allTopicsAdapter.setHeaderStyle(R.style.Topics_header_Regular_text);
        allTopicsAdapter.setItems(processedItems);
    }

    @Override
    public void showSignUp() {
        FrameLayout container = rootView.findViewById(R.id.top_container);
        View signUpView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.include_sign_up_container, container, false);
        container.removeAllViews();
        container.addView(signUpView);
        signUpRenderer = new SignUpViewRenderer(signUpView);
        // Every sign-up control click is forwarded by view id, leaving the sign-up presenter to
        // decide what each id does.
        signUpRenderer.setClickListener(view -> signUpPresenter.dispatchClick(view.getId()));

        signUpPresenter.showDetail();
    }

    @Override
    public void openSpecialCollection(TopicItem item) {
        Bundle extras = new Bundle();
        extras.putString("extraTitle", item.getTitle());
        extras.putString("extraFeedKey", item.getFeedKey());
        extras.putBoolean("extraIsSpecialCollection", true);

        CustomBackStack backStack = CustomBackStack.getInstance();
        backStack.startActivityWithParentStack(CollectionsActivity.class, extras, getContext());
    }

    @Override
    public void openBrowseNavItem(TopicItem item) {
        Bundle extras = new Bundle();
        extras.putString("navigation_item_id", item.getId());
        extras.putString("navigation_item_name", item.getTitle());
        extras.putBoolean("isSubscribed", item.isSubscribed());
        extras.putBoolean("allowSubscription", item.isAllowSubscription());
        extras.putInt("topicsCount", TopicsManager.getInstance().getTopicsCount());
        extras.putBoolean("isFromNav", true);

        CustomBackStack backStack = CustomBackStack.getInstance();
        backStack.startActivityWithParentStack(BrowseNavItemActivity.class, extras, getContext());
    }

    @Override
    public void hideSignUpPrompt() {
        Bundle extras = new Bundle();
        // Opens the account screen on its register page with fromRegHook set, stacked on the
        // current back stack.
        extras.putSerializable("extraScreen", NavScreen.REGISTER);
        extras.putBoolean("fromRegHook", true);

        CustomBackStack backStack = CustomBackStack.getInstance();
        backStack.startActivityWithParentStack(AccountActivity.class, extras, getActivity());
    }

    @Override
    public void openMostPopular(TopicItem item) {
        Bundle extras = new Bundle();
        // Only the title is passed; this screen gets no feed key or id.
        extras.putString("extraTitle", item.getTitle());
        CustomBackStack backStack = CustomBackStack.getInstance();
        backStack.startActivityWithParentStack(MostPopularActivity.class, extras, getContext());
    }

    @Override
    public void updateAllTopics(List<TopicItem> allTopics) {
        // Unlike showAllTopics, this keeps whatever header style the adapter already uses.
        allTopicsAdapter.setItems(allTopics);
    }

    @Override
    public void openCollection(TopicItem item) {
        Bundle extras = new Bundle();
        extras.putString("extraTitle", item.getTitle());
        extras.putString("extraFeedKey", item.getFeedKey());
        extras.putBoolean("isFromCollection", true);

        CustomBackStack backStack = CustomBackStack.getInstance();
        backStack.startActivityWithParentStack(CollectionsActivity.class, extras, getContext());
    }

    @Override
    public void openTopicsActivity() {
        CustomBackStack backStack = CustomBackStack.getInstance();
        // No extras are needed, so null goes in place of a Bundle.
        backStack.startActivityWithParentStack(TopicsActivity.class, null, getActivity());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Collaborators are built here from the config and API client singletons, so both
        // presenters exist before onStart first asks for topics.
        FeedConfig config = FeedConfig.getInstance(getMeldaBexApp());
        ApiClient networkClient = ApiClient.getInstance(config, AuthenticationRepository.create(getContext()));
        TopicsClient client = networkClient.createService(TopicsClient.class);
        presenter = new TopicsPresenter(this, new TopicsRepository(config, client), new AnalyticsTracker());
        signUpPresenter = new SignUpJourneyOnTopicPresenter(new SignUpJourneyOnTopicRepository(new ResourceProvider(getContext())), this,
                new ResourceProvider(getContext()), new AnalyticsTracker());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_topics, container, false);
    }

    @Override
    public void onStart() {
        // Runs on every start, so topics are requested again each time the fragment starts, with
        // whatever user UserManager returns at that moment.
        presenter.loadTopics(UserManager.getInstance().getUser(getContext()));
        super.onStart();
    }
}
