/*
 * Shows a registration form that doubles as an account editor, checks its fields as the user
 * types, sends a register or update request and reacts to the reply. onAttach builds the presenter
 * and repository. onCreateView inflates the onboarding or the standard layout, wires the
 * validators and switches to update mode when a stored user exists, prefilling the fields. A
 * submit builds a JSON body and runs a MeldaBexAgent through GroundControl. The reply arrives as
 * an AgentResponseEvent on the EventBus, which is registered only between onResume and onPause,
 * and errors come back to the main thread as a ShowErrorEvent. The listeners, the submit path and
 * the response handler share isUpdatingAccount, user and fieldValidity.
 */
package com.meldabex.insights.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bottlerocketstudios.groundcontrol.convenience.GroundControl;
import com.meldabex.ToggleManager;
import com.meldabex.insights.BaseFragment;
import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.R;
import com.meldabex.insights.account.api.AccountApiClient;
import com.meldabex.insights.account.api.AccountRepository;
import com.meldabex.insights.account.event.AgentResponseEvent;
import com.meldabex.insights.account.event.ShowErrorEvent;
import com.meldabex.insights.account.presenter.AccountPresenter;
import com.meldabex.insights.account.presenter.AccountView;
import com.meldabex.insights.account.validation.CreatePasswordValidator;
import com.meldabex.insights.account.validation.EmailValidator;
import com.meldabex.insights.account.validation.NameValidator;
import com.meldabex.insights.account.validation.ValidationListener;
import com.meldabex.insights.analytics.TrackingHelper;
import com.meldabex.insights.api.ApiClient;
import com.meldabex.insights.auth.AuthenticationRepository;
import com.meldabex.insights.bootstrap.repository.RuntimeAppCache;
import com.meldabex.insights.browser.support.SupportPageBrowser;
import com.meldabex.insights.construction.EventBusMeldaBexAgentListener;
import com.meldabex.insights.data.AccountError;
import com.meldabex.insights.data.ReadArticle;
import com.meldabex.insights.data.User;
import com.meldabex.insights.data.UserAction;
import com.meldabex.insights.event.NavEvent;
import com.meldabex.insights.event.NavScreen;
import com.meldabex.insights.http.agent.MeldaBexAgent;
import com.meldabex.insights.http.request.MeldaBexRequest;
import com.meldabex.insights.http.request.RequestFactory;
import com.meldabex.insights.http.utils.BodyResponseWrapper;
import com.meldabex.insights.http.utils.ResultCode;
import com.meldabex.insights.offline.ReadingListContentProvider;
import com.meldabex.insights.recommended.UserActionService;
import com.meldabex.insights.ui.CustomEditText;
import com.meldabex.insights.util.Log;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provide the UI to create new or edit existing registration data.
 */
public class AccountFragment extends BaseFragment implements AccountView {

    private static final String TAG = AccountFragment.class.getSimpleName();

    /**
     * Maps each form field's view id to the last result its validator reported. onCreateView seeds
     * four entries, all false, and validationListener overwrites them as the user types.
     */
    private final SparseBooleanArray fieldValidity = new SparseBooleanArray();

    private Context context;
    private CustomEditText firstNameEditText;
    private CustomEditText lastNameEditText;
    private CustomEditText emailEditText;
    private CustomEditText passwordEditText;
    private User user;
    /**
     * True when UserManager held a user at onCreateView. It decides between update and register in
     * validation, request building, response handling and the options menu.
     */
    private boolean isUpdatingAccount = false;
    private Button completeButton;
    private TextView errorMsgTextView;
    private ProgressBar progressIndicator;
    private FrameLayout msgContainer;
    private CheckBox subscribeCheckBox;
    private boolean fromOnBoarding = false;
    /**
     * Read from the "argSpace" argument. Only the (boolean, int) factory sets it, so the other
     * factory leaves it at 0.
     */
    private int emptySpaceHeight;
    /**
     * The last non-empty error message shown. It is saved in onSaveInstanceState and shown again
     * after the fragment is recreated.
     */
    private String errorMsg;
    private AccountPresenter presenter;
    /**
     * A view from the activity layout, not from this fragment's layout. It is assigned only when
     * BottomNavigationToggle is enabled, and showAccessGranted and showAccessDenied use it.
     */
    private TextView updateButton;
    /**
     * Holds a value from setLocationUs that arrived while the checkbox was null or already
     * checked. onCreateView applies it when the checkbox starts unchecked.
     */
    private boolean pendingSubscribeValue;

    /**
     * Sends a different analytics event for update and for sign-up, then runs the same
     * submitRegistration path for both.
     */
    private final View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(isUpdatingAccount){
                new TrackingHelper.trackAccountUpdateButtonClicks().execute();
            } else{
                new TrackingHelper.trackSignUpCTAClick().execute(getString(R.string.account_sign_up));
            }
            submitRegistration();
        }
    };

    /**
     * Only the onboarding layout wires this listener. It hides the keyboard, resets the empty
     * fields and drops focus so the form is left neutral before it posts the SIGN_IN navigation.
     */
    private final View.OnClickListener signInClickListener = v -> {
        new TrackingHelper.trackScreenLinks().execute("sign_in>register>button>bottom_nav");
        new TrackingHelper.trackLoginAttempt().execute();
        hideKeyboard();
        updateFieldBackgrounds();
        clearAllFocus();
        EventBus.getDefault().post(new NavEvent(NavScreen.SIGN_IN));
    };

    private final View.OnClickListener skipClickListener = v -> {
        new TrackingHelper.trackScreenLinks().execute("skip>register>button>bottom_nav");
        new TrackingHelper.trackOnboardingCTA().execute("later");
        EventBus.getDefault().post(new NavEvent(NavScreen.HOME));
    };

    /**
     * Stores the reported result, then rescans every entry; one false entry makes the form
     * invalid. Register mode example: first name, last name and email report true while the
     * password is still false, so the button is disabled. Once the password reports true the scan
     * finds no false entry and the button is enabled. Update mode ignores the scan, because the
     * prefilled fields may never report.
     */
    private final ValidationListener validationListener =
        (viewId, isValid) -> {
            fieldValidity.put(viewId, isValid);
            boolean everythingValid = true;
            for (int i = 0; i < fieldValidity.size(); i++) {
                int key = fieldValidity.keyAt(i);
                if (!fieldValidity.get(key)) {
                    everythingValid = false;
                    break;
                }
            }
            if (isUpdatingAccount) {
                // In update mode an empty password means the current password is kept, so its
                // validation icon is cleared and the button enabled. A typed password returns
                // early and leaves the button as it was.
                if (TextUtils.isEmpty(String.valueOf(passwordEditText.getText()))) {
                    passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    return;
                }
            } else if (!everythingValid) {
                completeButton.setEnabled(false);
                return;
            }
            completeButton.setEnabled(true);
        };

    /**
     * Creates a new instance of this Fragment.
     *
     * @param fromRegHook - stored in the arguments as "fromRegHook"
     * @param space       - height of the empty space below the form
     * @return a Fragment
     */
    @DebugLog
    public static Fragment newInstance(boolean fromRegHook, int space) {
        // The "argSpace" value becomes emptySpaceHeight. "fromOnBoarding" is not set here, so
        // onCreateView reads false and uses the standard registration layout.
        Fragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        args.putBoolean("fromRegHook", fromRegHook);
        args.putInt("argSpace", space);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates a new instance of this Fragment.
     *
     * @param fromOnBoarding - if from on boarding then the on boarding layout is shown, otherwise
     *                       the normal reg screen
     * @param fromTopicsNav  - stored in the arguments as "fromTopicsNav"
     * @return a Fragment
     */
    @DebugLog
    public static Fragment newInstance(boolean fromOnBoarding, boolean fromTopicsNav) {
        // "argSpace" is not set here, so onCreateView reads 0 for emptySpaceHeight.
        Fragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        args.putBoolean("fromOnBoarding", fromOnBoarding);
        args.putBoolean("fromTopicsNav", fromTopicsNav);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the key from a string resource through the application context. onAttach passes the
     * result to AccountRepository.
     */
    public static String getLocationApiKeyJNI() {
        return MeldaBexApp.getAppContext().getString(R.string.location_api_key);
    }


    @Override
    protected void releaseViews() {

    }


    /**
     * Builds the ApiClient, the AccountApiClient service, the repository and the presenter before
     * super.onAttach. When "N01" is enabled the presenter checks the location here, before any
     * view exists. If setLocationUs is called at this point the checkbox is still null, and the
     * value waits in pendingSubscribeValue.
     */
    @Override
    public void onAttach(@NonNull Context activity) {
        final ApiClient apiClient = ApiClient.getInstance(FeedConfig.getInstance((MeldaBexApp) getBaseActivity().getApplicationContext()),
                AuthenticationRepository.create(getBaseActivity()));
        final AccountApiClient accountApiClient = apiClient.createService(AccountApiClient.class);
        final AccountRepository repository = new AccountRepository(accountApiClient, getLocationApiKeyJNI());
        presenter = new AccountPresenter(this, repository, AuthenticationRepository.create(getBaseActivity()), ToggleManager.getInstance());
        if (ToggleManager.getInstance().isEnabled("N01")) {
            presenter.checkLocation(UserManager.getInstance().getUser(activity));
        }
        super.onAttach(activity);
    }

    /**
     * Reads the arguments, inflates one of two layouts, wires each field to its validator and
     * listeners, then picks register or update mode from the stored user. Last, it restores the
     * error message and focus from savedInstanceState, or focuses the first name on a fresh start.
     */
    @DebugLog
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        new TrackingHelper.track().execute("register", "channel");
        // Without arguments, fromOnBoarding stays false and emptySpaceHeight stays 0.
        if (getArguments() != null) {
            fromOnBoarding = getArguments().getBoolean("fromOnBoarding", false);
            emptySpaceHeight = getArguments().getInt("argSpace", 0);
        }
        View regView;
        if (fromOnBoarding) {
            regView = inflater.inflate(R.layout.frag_onboarding_reg, container, false);
        } else {
            regView = inflater.inflate(R.layout.frag_registration, container, false);
            getBaseActivity().setTitle(R.string.register);
        }
        // rootView is kept because setupPrivacyPolicy looks up its TextView through it on every
        // resume.
        rootView = regView;
        context = MeldaBexApp.getAppContext();
        firstNameEditText = regView.findViewById(R.id.accountFirstNameEditText);
        // Each field is registered as invalid before its validator is attached. In register mode
        // no field counts as valid until its own validator reports true.
        fieldValidity.append(R.id.accountFirstNameEditText, false);
        firstNameEditText.setValidator(new NameValidator());
        firstNameEditText.setValidationListener(validationListener);
        firstNameEditText.setOnClickListener(focusClickListener);
        lastNameEditText = regView.findViewById(R.id.accountLastNameEditText);
        fieldValidity.append(R.id.accountLastNameEditText, false);
        lastNameEditText.setValidator(new NameValidator());
        lastNameEditText.setValidationListener(validationListener);
        lastNameEditText.setOnClickListener(focusClickListener);
        emailEditText = regView.findViewById(R.id.accountEmailEditText);
        fieldValidity.append(R.id.accountEmailEditText, false);
        emailEditText.setValidator(new EmailValidator());
        emailEditText.setValidationListener(validationListener);
        emailEditText.setOnClickListener(focusClickListener);
        passwordEditText = regView.findViewById(R.id.accountPasswordEditText);
        fieldValidity.append(R.id.accountPasswordEditText, false);
        passwordEditText.setValidator(new CreatePasswordValidator());
        passwordEditText.setValidationListener(validationListener);
        passwordEditText.setShowPasswordGuide(true);
        passwordEditText.setOnClickListener(focusClickListener);
        completeButton = regView.findViewById(R.id.accountCompleteButton);
        completeButton.setOnClickListener(submitClickListener);
        subscribeCheckBox = regView.findViewById(R.id.checkbox_subscribe_emails);
        // Applies a location result that arrived before the view existed, using setLocationUs's
        // rule: the checkbox is only ever switched while it is unchecked.
        if(ToggleManager.getInstance().isEnabled("N01") && !subscribeCheckBox.isChecked()) {
            subscribeCheckBox.setChecked(pendingSubscribeValue);
        }
        progressIndicator = regView.findViewById(R.id.registerProgressIndicator);
        msgContainer = regView.findViewById(R.id.registerMsgContainer);
        errorMsgTextView = regView.findViewById(R.id.registerErrorMsgTextView);

        TextView skipButton = regView.findViewById(R.id.regSkipButton);
        user = UserManager.getInstance().getUser(getBaseActivity());
        // Any stored user puts the form in update mode; with no stored user it is a new
        // registration.
        isUpdatingAccount = (user != null);

        // Only the presenter decides whether the activity's update button is offered. It does this
        // through showAccessGranted or showAccessDenied.
        if (ToggleManager.getInstance().isEnabled("BottomNavigationToggle")
                && getBaseActivity() != null) {
            updateButton =  getBaseActivity().findViewById(R.id.update_btn);
            presenter.showAccessState(isUpdatingAccount);
        }

        // Prefills the name and email but never the password. The button is enabled at once,
        // because update mode does not wait for the validators.
        if (isUpdatingAccount) {
            completeButton.setText(context.getResources().getString(R.string.edit_account_update_text));
            firstNameEditText.setText(user.getString("firstname"));
            lastNameEditText.setText(user.getString("lastname"));
            emailEditText.setText(user.getString("username"));
            // Only the first subscription code decides the checkbox. For example,
            // [SUBSCRIBE_EMAILS, other] checks it and [other, SUBSCRIBE_EMAILS] unchecks it. An
            // empty list leaves the checkbox as it was.
            ArrayList<User.Subscriptions> subscriptions = user.getSubcriptionCodesArray();
            if (subscriptions.size() > 0) {
                boolean isSubscribed;
                if (subscriptions.get(0) == User.Subscriptions.SUBSCRIBE_EMAILS) {
                    isSubscribed = true;
                } else {
                    isSubscribed = false;
                }
                Log.info(TAG, "Email subscribed - " + isSubscribed);
                subscribeCheckBox.setChecked(isSubscribed);
            }
            completeButton.setEnabled(true);
            getBaseActivity().setTitle(R.string.your_account_text);
            clearAllFocus();
        }

        // Onboarding shows skip and sign-in. The standard layout hides the message area with
        // INVISIBLE, so it keeps its space, and sizes the bottom spacer.
        if (fromOnBoarding) {
            skipButton.setVisibility(View.VISIBLE);
            skipButton.setOnClickListener(skipClickListener);
            regView.findViewById(R.id.regSignInButton).setOnClickListener(signInClickListener);
        } else {
            msgContainer.setVisibility(View.INVISIBLE);
            progressIndicator.setVisibility(View.INVISIBLE);
            errorMsgTextView.setVisibility(View.INVISIBLE);
            View space = regView.findViewById(R.id.empty_space);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) space.getLayoutParams();
            if (isUpdatingAccount) {
                // Update mode adds an extra resource height to the spacer. For example, argSpace
                // 40 and an extra_empty_space of 24.0 px give a height of 64. getDimension returns
                // pixels as a float, and the cast truncates it.
                int spaceFromRes = (int) getResources().getDimension(R.dimen.extra_empty_space);
                params.height = emptySpaceHeight + spaceFromRes;
            } else {
                params.height = emptySpaceHeight;
            }
            space.setLayoutParams(params);
        }

        // onSaveInstanceState writes at most one focus flag, so at most one field asks for focus
        // here and the others clear theirs.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("currentErrorMsg")) {
                errorMsg = savedInstanceState.getString("currentErrorMsg");
                showErrorMessage(errorMsg);
            }
            if (savedInstanceState.getBoolean("firstFocus", false)) {
                firstNameEditText.requestFocus();
            } else {
                firstNameEditText.clearFocus();
            }

            if (savedInstanceState.getBoolean("lastFocus", false)) {
                lastNameEditText.requestFocus();
            } else {
                lastNameEditText.clearFocus();
            }

            if (savedInstanceState.getBoolean("emailFocus", false)) {
                emailEditText.requestFocus();
            } else {
                emailEditText.clearFocus();
            }

            if (savedInstanceState.getBoolean("passFocus", false)) {
                passwordEditText.requestFocus();
            } else {
                passwordEditText.clearFocus();
            }
        } else {
            firstNameEditText.requestFocus();
        }

        return regView;
    }


    /**
     * Handles the response of the register or update account request sent by the
     * MeldaBexAgent. On success the returned user is stored; on error the error
     * message is shown, or the user is logged out if the session has expired.
     *
     * @param response - Event posted from the MeldaBexAgent containing the api response.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    @DebugLog
    public void onEventAsync(AgentResponseEvent response) {
        // Runs on a background thread (ThreadMode.ASYNC), so it posts errors as a ShowErrorEvent
        // instead of touching views. Every reply without submitRegistration's request id is
        // ignored.
        int code = response.getCode();

        if (code == -1) {
            return;
        }

        // This is the same id that submitRegistration passes to RequestFactory and MeldaBexAgent.
        if (1418668220 != code) {
            return;
        }

        BodyResponseWrapper wrapper = response.getWrapper();
        if (wrapper != null) {
            // A SUCCESS result can still carry an error in its body. A non-null message from
            // AccountError.getErrorMessage means the request failed.
            if (wrapper.getResultCode() == ResultCode.SUCCESS) {
                try {
                    String respBody = wrapper.getBody();
                    String errMsg = AccountError.getErrorMessage(respBody);
                    if (errMsg != null) {
                        JSONObject jsonObject = new JSONObject(respBody);
                        // A missing "error" field reads as "0". Only "5" logs the user out and
                        // starts the session-expired flow; any other code posts the message for
                        // onEventMainThread to show.
                        String errCode = jsonObject.optString("error", "0");
                        if ("5".equals(errCode)) {
                            UserManager.getInstance().logout(context);
                            handleSessionExpired();
                        } else {
                            EventBus.getDefault().post(new ShowErrorEvent(1421156089, errMsg));
                        }
                    } else if (isUpdatingAccount) {
                        User parsedUser = User.fromJson(respBody);
                        // The response user is stored with the userToken of the previous user
                        // copied onto it, so the stored session token carries over to the updated
                        // record.
                        parsedUser.putString("userToken", user.getString("userToken"));
                        UserManager.getInstance().setUser(getBaseActivity(), parsedUser);
                        user = UserManager.getInstance().getUser(context);
                        // The stored password is replaced only when a new one was typed. An empty
                        // field means submitRegistration resent the stored password.
                        if (!TextUtils.isEmpty(passwordEditText.getText())) {
                            AuthenticationRepository.create(context).setPassword(passwordEditText.getText().toString());
                        }

                        // getString throws JSONException when "successMessage" is missing. The
                        // catch below then logs it, and no dialog appears.
                        SuccessDialogFragment
                          .newInstance(
                            new JSONObject(respBody).getString("successMessage"),
                            NavScreen.SETTINGS
                          )
                          .show(getBaseActivity().getSupportFragmentManager(), "updateSuccessDialog");
                    } else {
                        // A new account is stored together with its typed password before the
                        // presenter handles the auth response. Its userId then becomes the
                        // analytics PSID.
                        User createdUser = User.fromJson(respBody);
                        Log.debug(TAG, "USER: " + createdUser.getString("username"));
                        new JSONObject(respBody).getString("successMessage");
                        UserManager.getInstance().setUser(getBaseActivity(), createdUser);
                        AuthenticationRepository.create(context).setPassword(passwordEditText.getText().toString());
                        presenter.handleAuthResponse(wrapper);

                        // For example, userId 4217 becomes the PSID "4217". The same PSID goes to
                        // setPSID and to the reg-complete event.
                        String psid = Integer.toString(createdUser.getInteger("userId"));
                        TrackingHelper.setPSID(psid);

                        //Clear home page cache data
                        RuntimeAppCache.getInstance().resetHomePageCache();
                        RuntimeAppCache.getInstance().clearTopicCategories();

                        // Tracking reg complete
                        if (createdUser.getBoolean("exclusiveAccess")) {
                            new TrackingHelper.trackRegComplete().execute(psid, "Client");
                        } else {
                            new TrackingHelper.trackRegComplete().execute(psid, "NonClient");
                        }
                        // Locally saved articles are queued for the new account before navigation
                        // moves to TOPICS.
                        syncReadingList();
                        EventBus.getDefault().post(new NavEvent(NavScreen.TOPICS));
                    }
                } catch (JSONException ex) {
                    // A parse failure is only logged here; the UI is not updated.
                    Log.debug(TAG, "could not parse User ", ex);
                }
            } else {
                // A non-success result gets the same error handling. A body with no error message
                // shows nothing.
                try {
                    String respBody = wrapper.getBody();
                    String errMsg = AccountError.getErrorMessage(respBody);
                    if (errMsg != null) {
                        JSONObject jsonObject = new JSONObject(respBody);
                        String errCode = jsonObject.optString("error", "0");
                        if ("5".equals(errCode)) {
                            UserManager.getInstance().logout(context);
                            handleSessionExpired();
                        } else {
                            EventBus.getDefault().post(new ShowErrorEvent(1421156089, errMsg));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the progress area, builds the JSON body from the form and runs the request. The reply
     * arrives later as an AgentResponseEvent in onEventAsync.
     */
    private void submitRegistration() {
        hideKeyboard();
        // Focus is cleared two seconds later through the main handler, not at once.
        getMainHandler().postDelayed(this::clearAllFocus, 2000L);
        msgContainer.setVisibility(View.VISIBLE);
        progressIndicator.setVisibility(View.VISIBLE);
        Log.debug(TAG, "setting invisible");
        // INVISIBLE keeps the error's space in the standard layout, and GONE collapses it in the
        // onboarding layout. showErrorMessage follows the same rule.
        if (!fromOnBoarding) {
            errorMsgTextView.setVisibility(View.INVISIBLE);
        } else {
            errorMsgTextView.setVisibility(View.GONE);
        }

        StringBuilder requestUrl = new StringBuilder();
        // Register and update both post to the "registerURL" endpoint from FeedConfig. In update
        // mode the extra fields and the token header mark the request as an update.
        String serverURL = FeedConfig.getInstance((MeldaBexApp) getBaseActivity().getApplication()).getUrl("registerURL");
        requestUrl.append(serverURL);

        MeldaBexRequest request = null;
        JSONObject userJson = new JSONObject();
        JSONObject requestJson = new JSONObject();
        try {
            userJson.put("companySize", 99);
            userJson.put("mailPreference", 1);
            userJson.put("firstname", firstNameEditText.getText().toString());
            userJson.put("lastname", lastNameEditText.getText().toString());
            userJson.put("username", emailEditText.getText().toString().trim());
            JSONArray subscription;
            // A checked box sends ["N01"] and an unchecked one sends an empty array.
            if (subscribeCheckBox.isChecked()) {
                subscription = new JSONArray();
                subscription.put("N01");
            } else {
                subscription = new JSONArray();
            }
            userJson.put("subscriptionCodes", subscription);
            String confirmPassword;
            // An empty password field sends the stored password, or "" if none is stored, as both
            // password and confirmPassword. This lets an update go through without a new password.
            if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
                confirmPassword = Objects.toString(AuthenticationRepository.create(context).getPassword(), "");
                userJson.put("password", confirmPassword);
            } else {
                userJson.put("password", passwordEditText.getText().toString());
                confirmPassword = passwordEditText.getText().toString();
            }
            userJson.put("confirmPassword", confirmPassword);
            userJson.put("title", 8);
            userJson.put("source", "S004");
            // Update mode adds userId inside "user" and originalEmail at the top level, next to
            // "user", so the account is matched even if the email was changed.
            if (isUpdatingAccount) {
                userJson.put("userId", user.getInteger("userId"));
                requestJson.put("originalEmail", user.getString("username"));
            }
            requestJson.put("user", userJson);

            request = isUpdatingAccount? RequestFactory.createWithJsonBodyAndHeaders(requestUrl.toString(),
                    requestJson, UserManager.getInstance().getUserTokenHeader(getBaseActivity()),
                    1418668220) : RequestFactory.createWithJsonBody(requestUrl.toString(),
                    requestJson, 1418668220);
        } catch (JSONException ex) {
            Log.warn(TAG, "JSON error...");
            Log.error(TAG, ex.getLocalizedMessage());
        }
        // bypassCache(true) keeps a repeated submit from being answered by GroundControl's cache.
        // The id passed here is the one onEventAsync filters on.
        GroundControl.uiAgent(getBaseActivity(),
          new MeldaBexAgent(request, 1418668220))
            .uiCallback(EventBusMeldaBexAgentListener.getInstance())
          .bypassCache(true)
          .execute();
    }

    @DebugLog
    private void clearAllFocus() {
        firstNameEditText.clearFocus();
        lastNameEditText.clearFocus();
        emailEditText.clearFocus();
        passwordEditText.clearFocus();
    }

    /**
     * Resets only the fields that are empty, clearing their validation icon and restoring the
     * normal underline. Fields with text keep their current look. It runs on every resume and
     * before moving to sign-in.
     */
    @DebugLog
    private void updateFieldBackgrounds() {
        if (firstNameEditText.getText().length() == 0) {
            firstNameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            firstNameEditText.setBackground(firstNameEditText.getResources().getDrawable(R.drawable.edit_text_underline_normal));
        }
        if (lastNameEditText.getText().length() == 0) {
            lastNameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            lastNameEditText.setBackground(lastNameEditText.getResources().getDrawable(R.drawable.edit_text_underline_normal));
        }
        if (emailEditText.getText().length() == 0) {
            emailEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            emailEditText.setBackground(emailEditText.getResources().getDrawable(R.drawable.edit_text_underline_normal));
        }
        if (passwordEditText.getText().length() == 0) {
            passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            passwordEditText.setBackground(passwordEditText.getResources().getDrawable(R.drawable.edit_text_underline_normal));
        }

    }

    /**
     * Queues each locally saved article id as ADDED_TO_READING_LIST. With BottomNavigationToggle
     * this goes out as one batch of ReadArticle entries; without it, as one enqueueAction call per
     * article. An empty reading list queues nothing.
     */
    @DebugLog
    private void syncReadingList() {
        //Get user articles from reading list
        List<String> userReadingList = ReadingListContentProvider.getDatabaseHelper(getBaseActivity()).getAllArticleIds();
        if (userReadingList.size() > 0) {
            if (ToggleManager.getInstance().isEnabled("BottomNavigationToggle")) {
                // add to user action queue
                ArrayList<ReadArticle> readArticles = new ArrayList<>();
                for (String articleId : userReadingList) {
                    // The timestamp is the current time in whole seconds, truncated. For example,
                    // 2500 ms becomes 2.
                    ReadArticle event = new ReadArticle(
                      TimeUnit.MILLISECONDS.toSeconds(new Date().getTime()),
                      articleId,
                      UserAction.ADDED_TO_READING_LIST
                    );
                    readArticles.add(event);
                }
                UserActionService.enqueueReadArticles(MeldaBexApp.getAppContext(), readArticles);
            } else {
                for (String articleId : userReadingList) {
                    UserActionService.enqueueAction(getBaseActivity(), articleId, UserAction.ADDED_TO_READING_LIST);
                }
            }
        }
    }


    /**
     * Makes part of the subscribe text a link that tracks the tap and asks the presenter to open
     * the privacy policy. It runs on every resume, so the text and click setup are rebuilt each
     * time.
     */
    private void setupPrivacyPolicy() {
        String fullString = getResources().getString(R.string.subscribe_email_text);
        SpannableString policyText = new SpannableString(fullString);
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The title comes from the tag of the clicked view. The terms-of-use string is
                // tracked as "Terms of Use", and any other title is tracked unchanged.
                String title = widget.getTag().toString();
                String section;
                if (title.equalsIgnoreCase(getResources().getString(R.string.prefs_terms_of_use))) {
                    section = "Terms of Use";
                } else {
                    section = title;
                }
                new TrackingHelper.trackSettingsUsage().execute(section);
                presenter.openPrivacyPolicy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setFakeBoldText(false);
                ds.setColor(Color.BLACK);
            }

        };
        // The span covers characters 115 to 128, because the end index 129 is exclusive. These
        // fixed offsets apply to whatever subscribe_email_text resolves to.
        policyText.setSpan(cs, 115, 129, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView privacyPolicyTextView = rootView.findViewById(R.id.registrationPrivacyPolicy);
        // Stays 0 if reading the setting throws, so a failed read is treated as accessibility
        // being off.
        int accessibility = 0;
        try {
            accessibility = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.info(TAG, "Accessibility is: " + accessibility);
            String service = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            Log.info(TAG, "Setting: " + service);
        } catch (Exception ex) {
            Log.error(TAG, "setUpPrivacyPolicyClick() - " + ex.getLocalizedMessage());
        }
        //check if the accessibility feature is on/off
        if (accessibility == 1) {
            privacyPolicyTextView.setClickable(true);
            privacyPolicyTextView.setOnClickListener(v -> {
                presenter.openPrivacyPolicy();
            });

        } else {
            privacyPolicyTextView.setClickable(false);
        }
        privacyPolicyTextView.setText(policyText);
        // LinkMovementMethod is what sends taps on the text to the ClickableSpan. Without it the
        // link would not respond.
        privacyPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Unregistering here means replies and errors posted while the fragment is paused are not
     * delivered to it.
     */
    @Override
    @DebugLog
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Resets the empty fields and rebuilds the policy link before registering, so both event
     * handlers only run while the fragment is resumed.
     */
    @Override
    @DebugLog
    public void onResume() {
        super.onResume();
        updateFieldBackgrounds();
        setupPrivacyPolicy();
        EventBus.getDefault().register(this);
    }

    /**
     * errorMsg is written even when it is null. On restore the key is then present, and
     * showErrorMessage(null) hides the message area. Only the first focused field, checked in form
     * order, is recorded.
     */
    @Override
    @DebugLog
    public void onSaveInstanceState(@NotNull Bundle savedState) {
        Log.debug(TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(savedState);
        savedState.putString("currentErrorMsg", errorMsg);

        if (firstNameEditText != null && firstNameEditText.hasFocus()) {
            savedState.putBoolean("firstFocus", true);
        } else if (lastNameEditText != null && lastNameEditText.hasFocus()) {
            savedState.putBoolean("lastFocus", true);
        } else if (emailEditText != null && emailEditText.hasFocus()) {
            savedState.putBoolean("emailFocus", true);
        } else if (passwordEditText != null && passwordEditText.hasFocus()) {
            savedState.putBoolean("passFocus", true);
        }

    }

    /**
     * Always tracks the message and hides the progress indicator. A non-empty message is
     * remembered, shown and read out for accessibility. An empty or null one hides the message
     * area, using INVISIBLE or GONE depending on the layout.
     */
    @DebugLog
    private void showErrorMessage(String errMsg) {
        Log.debug(TAG, "showMsg() errMsg:" + errMsg);
        new TrackingHelper.trackErrorMessage().execute(errMsg);
        if (!fromOnBoarding) {
            progressIndicator.setVisibility(View.INVISIBLE);
        } else {
            progressIndicator.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(errMsg)) {
            errorMsg = errMsg;
            errorMsgTextView.setText(errMsg);
            msgContainer.setVisibility(View.VISIBLE);
            errorMsgTextView.setVisibility(View.VISIBLE);
            errorMsgTextView.announceForAccessibility(errorMsg);
        } else if (!fromOnBoarding) {
            msgContainer.setVisibility(View.INVISIBLE);
            errorMsgTextView.setVisibility(View.INVISIBLE);
        } else {
            msgContainer.setVisibility(View.GONE);
            errorMsgTextView.setVisibility(View.GONE);
        }

    }

    /**
     * The checkbox is switched only while it exists and is unchecked. Otherwise the value waits in
     * pendingSubscribeValue, and onCreateView applies it.
     */
    @Override
    public void setLocationUs(boolean isUS) {
        if (subscribeCheckBox != null && !subscribeCheckBox.isChecked()) {
            subscribeCheckBox.setChecked(isUS);
        } else {
            pendingSubscribeValue = isUS;
        }
    }

    /**
     * Opens SupportPageBrowser with the link under the "url" extra.
     */
    @Override
    public void openUrl(String url) {
        Bundle argBundle = new Bundle();
        argBundle.putString("url", url);
        Intent intent = new Intent(getBaseActivity(), SupportPageBrowser.class);
        intent.putExtras(argBundle);
        startActivity(intent);
    }

    /**
     * The activity's update button submits the form through the same path as the complete button.
     * updateButton is assigned only when BottomNavigationToggle is enabled.
     */
    @Override
    public void showAccessGranted() {
        updateButton.setVisibility(View.VISIBLE);
        updateButton.setOnClickListener(v -> submitRegistration());
    }

    @Override
    public void showAccessDenied() {
        updateButton.setVisibility(View.GONE);
    }

    // Tracks the start of the registration only on the first click
    final private View.OnClickListener focusClickListener = new View.OnClickListener() {
        // A single listener instance serves all four fields, so the first click on any of them
        // sets this flag for the whole fragment. It always reports "NonClient".
        private boolean regStartTracked;

        @Override
        public void onClick(View v) {
            if (!regStartTracked) {
                regStartTracked = true;
                new TrackingHelper.trackRegStart().execute("NonClient");
            }
        }
    };

    /**
     * Request code 123 finishes the host activity, whatever the result code. Every other code goes
     * to the default handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 123) {
            if (getBaseActivity() != null) {
                getBaseActivity().finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Swaps in the edit-account menu only in update mode without bottom navigation. Its
     * updateOption item submits the form.
     */
    @Override
    public void onCreateOptionsMenu(@NotNull Menu menu, @NotNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!ToggleManager.getInstance().isEnabled("BottomNavigationToggle") && isUpdatingAccount) {
            menu.clear();
            inflater.inflate(R.menu.menu_edit_account, menu);
        }
    }

    /**
     * The presenter is disposed only under the same "N01" toggle that starts the location check in
     * onAttach.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(ToggleManager.getInstance().isEnabled("N01")) {
            presenter.dispose();
        }
    }

    /**
     * Shows only the errors tagged with the id that onEventAsync uses. It runs on the main thread,
     * so it can update the views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowErrorEvent event) {
        if (event.getErrorCode() == 1421156089) {
            Log.debug(TAG, "ERROR: " + event.getMessage());
            showErrorMessage(event.getMessage());
        }
    }

    /**
     * The updateOption item from menu_edit_account submits the form as an update; every other item
     * goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.updateOption) {
            submitRegistration();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
