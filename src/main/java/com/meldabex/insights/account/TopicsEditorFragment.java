/*
 * Loads the topic tree with a TopicsLoader and shows each group with its topics. Every
 * TopicSelectedEvent rechecks the save button against the FeedConfig minimum. Saving posts the
 * subscribed state of every topic through a GroundControl agent, and the reply arrives as an
 * AgentResponseEvent matched by request code. On success, the topic count, push tags, caches and
 * drawer reload flag are updated before leaving the screen. Subscribed ids survive recreation
 * through the saved state, and EventBus events are handled only while the fragment is resumed.
 */
package com.meldabex.insights.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bottlerocketstudios.groundcontrol.convenience.GroundControl;
import com.meldabex.ToggleManager;
import com.meldabex.insights.BaseFragment;
import com.meldabex.insights.CustomBackStack;
import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.NavDrawerManager;
import com.meldabex.insights.R;
import com.meldabex.insights.account.event.AgentResponseEvent;
import com.meldabex.insights.account.event.TopicSelectedEvent;
import com.meldabex.insights.bootstrap.repository.RuntimeAppCache;
import com.meldabex.insights.construction.EventBusMeldaBexAgentListener;
import com.meldabex.insights.data.AccountError;
import com.meldabex.insights.data.NavigationItem;
import com.meldabex.insights.data.NavigationItemList;
import com.meldabex.insights.data.TopicsLoader;
import com.meldabex.insights.home.HomeActivity;
import com.meldabex.insights.homenew.homecontainer.HomeContainerActivity;
import com.meldabex.insights.http.agent.MeldaBexAgent;
import com.meldabex.insights.http.request.MeldaBexRequest;
import com.meldabex.insights.http.request.RequestFactory;
import com.meldabex.insights.http.utils.BodyResponseWrapper;
import com.meldabex.insights.http.utils.ResultCode;
import com.meldabex.insights.ua.UATagsUtil;
import com.meldabex.insights.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the topics with the user's subscriptions; a tap toggles a topic, save sends the subscribed ids
 * to the server. In the initial setup the user goes on to home afterwards.
 */
public class TopicsEditorFragment extends BaseFragment {
    private static final String TAG = TopicsEditorFragment.class.getSimpleName();
    private static final int LOADER_TOPICS = 1423084100;
    /**
     * Tags the save request and filters AgentResponseEvents, so replies to anyone else's requests
     * are ignored here.
     */
    private static final int REQ_SAVE_TOPICS = 1423084101;

    private TopicsRecyclerAdapter adapter;
    private Button saveButton;
    private ProgressBar progressBar;
    private TextView errorText;
    private boolean initialSetup;
    private boolean fromSignUpPopup;
    /**
     * Saved ids wait here until the loader delivers groups, because the adapter has no rows to
     * apply them to before then.
     */
    private ArrayList<String> restoredIds;
    /**
     * Only top-level items that have children; saveTopics walks exactly these.
     */
    private List<NavigationItem> groups = new ArrayList<>();

    private final LoaderManager.LoaderCallbacks<NavigationItemList> loaderCallbacks = new LoaderManager.LoaderCallbacks<NavigationItemList>() {
        @Override
        public Loader<NavigationItemList> onCreateLoader(int id, Bundle args) {
            return new TopicsLoader(getActivity(), (MeldaBexApp) getActivity().getApplication());
        }

        @Override
        public void onLoadFinished(Loader<NavigationItemList> loader, NavigationItemList data) {
            // The spinner is hidden on both error and success.
            progressBar.setVisibility(View.GONE);
            if (needsErrorHandling(loader)) {
                handleLoaderError();
            } else if (data != null && data.getList() != null) {
                groups = new ArrayList<>();
                for (NavigationItem item : data.getList()) {
                    // Items with a null or empty child list are left out, so there is no empty
                    // group, and saveTopics can read each group's children without a check.
                    if (item.getNavigationItemList() != null && item.getNavigationItemList().size() > 0) {
                        groups.add(item);
                    }
                }
                adapter.setItems(groups);
                // Applied after setItems, so the restored ids land on the freshly set rows.
                if (restoredIds != null) {
                    adapter.setSubscribedIds(restoredIds);
                    adapter.notifyDataSetChanged();
                }
                // The button stays disabled from onCreateView until a list has loaded and this
                // check passes.
                updateSaveButton();
            }
        }

        @Override
        public void onLoaderReset(Loader<NavigationItemList> loader) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_topics_editor, container, false);
        if (getArguments() != null) {
            initialSetup = getArguments().getBoolean("argInitialSetup", false);
            fromSignUpPopup = getArguments().getBoolean("fromSignUpPopup", false);
        }
        if (savedInstanceState != null) {
            restoredIds = savedInstanceState.getStringArrayList("subscribedIds");
        }
        RecyclerView recyclerView = rootView.findViewById(R.id.topicsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TopicsRecyclerAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        progressBar = rootView.findViewById(R.id.topicsProgressIndicator);
        errorText = rootView.findViewById(R.id.topicsErrorMsg);
        saveButton = rootView.findViewById(R.id.topicsSaveButton);
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(v -> saveTopics());
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Connects to the existing loader after recreation instead of loading the topics again.
        LoaderManager.getInstance(this).initLoader(LOADER_TOPICS, null, loaderCallbacks);
    }

    private void updateSaveButton() {
        int min = FeedConfig.getInstance((MeldaBexApp) getActivity().getApplication()).getMinBrowseNodesCount();
        // Enabled when the count reaches the minimum: with a minimum of 3, two subscriptions leave
        // it off and three turn it on. A minimum of 0 enables it with nothing selected.
        saveButton.setEnabled(adapter.getSubscribedIds().size() >= min);
    }

    private void saveTopics() {
        progressBar.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
        // Disabled while the request runs so it cannot be sent twice. Only updateSaveButton turns
        // it back on, after a failure or a topic tap.
        saveButton.setEnabled(false);
        String url = FeedConfig.getInstance((MeldaBexApp) getActivity().getApplication()).getUrl("browseNodePreferencesURL");
        JSONObject body = new JSONObject();
        try {
            JSONArray topics = new JSONArray();
            // Sends every topic of every group, subscribed or not, so the server gets the full
            // state. A missing or non-true "subscribed" value is sent as false.
            for (NavigationItem group : groups) {
                for (NavigationItem topic : group.getNavigationItemList().getList()) {
                    JSONObject node = new JSONObject();
                    node.put("id", topic.getString("id"));
                    node.put("subscribed", Boolean.TRUE.equals(topic.getBoolean("subscribed")));
                    topics.put(node);
                }
            }
            body.put("navigationItems", topics);
        } catch (JSONException e) {
            Log.error(TAG, e.getLocalizedMessage());
        }
        MeldaBexRequest request;
        // A signed-in user's request carries the token header; otherwise the request has no extra
        // headers.
        if (UserManager.getInstance().getUser(getActivity()) != null) {
            request = RequestFactory.createWithJsonBodyAndHeaders(url, body,
                    UserManager.getInstance().getUserTokenHeader(getActivity()), REQ_SAVE_TOPICS);
        } else {
            request = RequestFactory.createWithJsonBody(url, body, REQ_SAVE_TOPICS);
        }
        // bypassCache makes every save reach the server; the reply comes back on the EventBus as
        // an AgentResponseEvent carrying REQ_SAVE_TOPICS.
        GroundControl.uiAgent(getActivity(), new MeldaBexAgent(request, REQ_SAVE_TOPICS))
                .uiCallback(EventBusMeldaBexAgentListener.getInstance())
                .bypassCache(true)
                .execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TopicSelectedEvent event) {
        // Each topic tap rechecks the save button against the minimum.
        updateSaveButton();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AgentResponseEvent event) {
        if (event.getCode() != REQ_SAVE_TOPICS) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        BodyResponseWrapper wrapper = event.getWrapper();
        // The default text is used when there is no body, the body does not parse, or it holds no
        // specific message.
        String error = getString(R.string.topics_save_error);
        if (wrapper != null && wrapper.getBody() != null) {
            try {
                String message = AccountError.getErrorMessage(wrapper.getBody());
                // Success needs both no error message in the body and a SUCCESS result code, so an
                // error in the body outweighs the code.
                if (message == null && wrapper.getResultCode() == ResultCode.SUCCESS) {
                    onTopicsSaved();
                    return;
                }
                // An "error" field of 5 (optString gives "5" for a number as well, and "0" when
                // the field is missing) logs the user out and runs the session-expired handling
                // instead of showing an error.
                if ("5".equals(new JSONObject(wrapper.getBody()).optString("error", "0"))) {
                    UserManager.getInstance().logout(getActivity());
                    handleSessionExpired();
                    return;
                }
                if (message != null) {
                    error = message;
                }
            } catch (JSONException e) {
                // The parse failure falls through to showing the default error text.
                Log.warn(TAG, "could not parse the reply ", e);
            }
        }
        errorText.setText(error);
        errorText.setVisibility(View.VISIBLE);
        // Re-enables save when the minimum is still met, so the user can retry.
        updateSaveButton();
    }

    private void onTopicsSaved() {
        // The count comes from the adapter's current selection, not from the server's reply.
        TopicsManager.getInstance().setTopicsCount(adapter.getSubscribedIds().size());
        UATagsUtil.setSubscribedTopicTags(adapter.getSubscribedTitles());
        // Clears the caches built from the old subscriptions and marks the drawer list as stale,
        // so home, topic categories and the drawer load again.
        RuntimeAppCache.getInstance().resetHomePageCache();
        RuntimeAppCache.getInstance().clearTopicCategories();
        NavDrawerManager.getInstance().setShouldReload(true);
        // Only the first-time setup that did not come from the sign-up popup goes on to home;
        // otherwise the activity finishes and returns to the previous screen.
        if (initialSetup && !fromSignUpPopup) {
            Class home = ToggleManager.getInstance().isEnabled("BottomNavigationToggle") ? HomeContainerActivity.class : HomeActivity.class;
            CustomBackStack.getInstance().startActivityWithParentStack(home, new Bundle(), getActivity());
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapter is null when the view was never created, and then nothing is saved.
        if (adapter != null) {
            outState.putStringArrayList("subscribedIds", adapter.getSubscribedIds());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Receives TopicSelectedEvent and AgentResponseEvent only while the fragment is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void releaseViews() {

    }
}
