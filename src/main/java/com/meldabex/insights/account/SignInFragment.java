/*
 * Runs the sign-in screen. It validates the email and password fields, enabling the submit button
 * only when both are valid, then sends the credentials as a JSON login request through a
 * GroundControl UI agent. The reply comes back as an AgentResponseEvent on EventBus and is handled
 * on a background thread. This fragment is registered on EventBus only between onResume and
 * onPause. A successful login stores the user, sets tracking values, resets cached content and
 * starts a topics check whose TopicsValidEvent decides where to navigate. Error text is passed to
 * a main-thread ShowError handler, and progress, error text, focus and reauth-dismissal state
 * survive recreation through the saved instance state.
 */
package com.meldabex.insights.account;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bottlerocketstudios.groundcontrol.convenience.GroundControl;
import com.meldabex.ToggleManager;
import com.meldabex.insights.BaseFragment;
import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.NavDrawerManager;
import com.meldabex.insights.R;
import com.meldabex.insights.account.event.AgentResponseEvent;
import com.meldabex.insights.account.event.TopicsValidEvent;
import com.meldabex.insights.account.validation.EmailValidator;
import com.meldabex.insights.account.validation.PasswordValidator;
import com.meldabex.insights.account.validation.ValidationListener;
import com.meldabex.insights.analytics.TrackingHelper;
import com.meldabex.insights.article.ArticleService;
import com.meldabex.insights.auth.AuthenticationRepository;
import com.meldabex.insights.bootstrap.repository.RuntimeAppCache;
import com.meldabex.insights.construction.EventBusMeldaBexAgentListener;
import com.meldabex.insights.data.AccountError;
import com.meldabex.insights.data.HomePage;
import com.meldabex.insights.data.User;
import com.meldabex.insights.event.NavEvent;
import com.meldabex.insights.event.NavScreen;
import com.meldabex.insights.http.agent.MeldaBexAgent;
import com.meldabex.insights.http.request.MeldaBexRequest;
import com.meldabex.insights.http.request.RequestFactory;
import com.meldabex.insights.http.utils.BodyResponseWrapper;
import com.meldabex.insights.http.utils.ResultCode;
import com.meldabex.insights.readinglist.ReadingListService;
import com.meldabex.insights.ua.UATagsUtil;
import com.meldabex.insights.ui.CustomEditText;
import com.meldabex.insights.ui.MckDialog;
import com.meldabex.insights.ui.MckDialogType;
import com.meldabex.insights.util.Log;
import com.meldabex.insights.util.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInFragment extends BaseFragment implements DialogInterface.OnDismissListener {
    public static final String TAG = SignInFragment.class.getSimpleName();
    /**
     * Request code given to both the request and the agent; onEventAsync compares event.getCode()
     * with it, so only login replies take the REQ_LOGIN branch.
     */
    private static final int REQ_LOGIN = 1418401511;
    /**
     * Keys 63 to 65 are fragment arguments written by newInstance and read in onCreateView. Keys
     * 66 to 70 are saved-state keys written by onSaveInstanceState, and ARG_EMAIL is an extra on
     * the forgot-password NavEvent.
     */
    private static final String ARG_INITIAL_FLOW = "argInitialFlow";
    private static final String ARG_REAUTH = "argReauth";
    private static final String ARG_SIGN_UP_POPUP = "argSignUpPopup";
    private static final String ARG_POST_PROGRESS = "postInProgress";
    private static final String ARG_ERROR_MSG = "currentErrorMsg";
    private static final String ARG_EMAIL_FOCUS = "emailFocus";
    private static final String ARG_PASS_FOCUS = "passFocus";
    private static final String ARG_REAUTH_DIMISSED = "reauthDismissed";
    private static final String ARG_EMAIL = "email";

    /**
     * Posts a REGISTER NavEvent with an "argSpace" pixel value: half the footer top margin plus
     * the measured heights of the forgot-password label and the reset link. For example, a 32px
     * margin gives 16, and heights of 20 and 40 bring the total to 76.
     */
    private View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideKeyboard();
            new TrackingHelper.trackScreenLinks().execute("register_start>register>button>bottom_nav");
            new TrackingHelper.trackSignUpCTAClick().execute(getString(R.string.account_sign_up));

            NavEvent registerEvent = new NavEvent(NavScreen.REGISTER);
            int dim = rootView.getResources().getDimensionPixelSize(R.dimen.sign_in_footer_actions_margin_top);
            dim = dim / 2;
            dim += rootView.findViewById(R.id.signInForgotPasswordText).getMeasuredHeight();
            dim += resetPasswordText.getMeasuredHeight();
            registerEvent.getExtras().putInt("argSpace", dim);
            EventBus.getDefault().post(registerEvent);
        }
    };
    private View.OnClickListener skipClickListener = view -> {
        hideKeyboard();
        new TrackingHelper.trackScreenLinks().execute("skip>register>button>bottom_nav");
        EventBus.getDefault().post(new NavEvent(NavScreen.HOME));
    };
    /**
     * Posts a FORGOT_PASSWORD NavEvent carrying the trimmed email, the initialFlow flag and an
     * "argSpace" value. That value adds the edit-text minimum height, its bottom margin and the
     * full footer top margin to the same two measured heights the register listener uses.
     */
    private View.OnClickListener forgotPasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideKeyboard();
            new TrackingHelper.trackScreenLinks().execute("forgot_password>register>button>bottom_nav");
            new TrackingHelper.trackPasswordReset().execute("initiated");

            NavEvent forgetEvent = new NavEvent(NavScreen.FORGOT_PASSWORD);
            forgetEvent.getExtras().putString(ARG_EMAIL, emailField.getText().toString().trim());
            forgetEvent.getExtras().putBoolean(ARG_INITIAL_FLOW, initialFlow);
            int dim = rootView.getResources().getDimensionPixelSize(R.dimen.edit_text_min_height);
            dim += rootView.getResources().getDimensionPixelSize(R.dimen.edit_text_bottom_margin);
            dim += rootView.getResources().getDimensionPixelSize(R.dimen.sign_in_footer_actions_margin_top);
            dim += rootView.findViewById(R.id.signInForgotPasswordText).getMeasuredHeight();
            dim += resetPasswordText.getMeasuredHeight();
            forgetEvent.getExtras().putInt("argSpace", dim);
            EventBus.getDefault().post(forgetEvent);
        }
    };
    /**
     * When there is no network, this only shows an error dialog and sends nothing. Otherwise it
     * clears the previous error, shows progress and posts the login. The reply arrives later
     * through EventBusMeldaBexAgentListener as an AgentResponseEvent, not as a return value here.
     */
    private View.OnClickListener signInClickListener = view -> {
        hideKeyboard();
        if (!NetworkUtils.isNetworkAvailable(view.getContext())) {
            DialogFragment noInternetDlg = MckDialog.createWithResId(MckDialogType.ERROR,
                    R.string.dialog_error_contact_no_internet, false, false);
            noInternetDlg.show(requireActivity().getSupportFragmentManager(), "fragMckDialog");
        } else {
            new TrackingHelper.trackScreenLinks().execute("Submit");
            new TrackingHelper.trackLoginAttempt().execute();
            currentErrorMsg = null;
            showProgress();
            String requestURL = "" + FeedConfig.getInstance((MeldaBexApp) requireActivity().getApplication()).getUrl("loginURL");
            // Authenticate the User with Server for currently edited username and password
            JSONObject loginInfo = new JSONObject();
            // If a put fails, the exception is only logged and the request is still sent with
            // whatever fields were added. Only the username is trimmed; the password is sent
            // exactly as typed.
            try {
                loginInfo.put("username", this.emailField.getText().toString().trim());
                loginInfo.put("password", this.passwordField.getText().toString());
            } catch (JSONException e) {
                Log.info(TAG, "JSON Error...");
                Log.error(TAG, e.getLocalizedMessage());
            }
            MeldaBexRequest request = RequestFactory.createWithJsonBody(requestURL, loginInfo, REQ_LOGIN);
            // bypassCache(true) makes the agent skip any cached result, so every tap sends a fresh
            // login.
            GroundControl.uiAgent(requireActivity(), new MeldaBexAgent(request, REQ_LOGIN))
                    .uiCallback(EventBusMeldaBexAgentListener.getInstance())
                    .bypassCache(true)
                    .execute();
            this.emailField.clearFocus();
            this.passwordField.clearFocus();
        }
    };
    /**
     * Tracks the tap, then leaves through the activity's own back handling.
     */
    private View.OnClickListener backClickListener = view -> {
        new TrackingHelper.trackOnboardingCTA().execute("back");
        requireActivity().onBackPressed();
    };
    private CustomEditText emailField;
    private CustomEditText passwordField;
    private Button signInButton;
    private TextView logoText;
    private TextView resetPasswordText;
    private TextView errorMessageView;
    private ProgressBar progressBar;
    /**
     * initialFlow chooses the onboarding layout, postInProgress is true from showProgress until
     * any agent response arrives, reauthRequired shows the reauth dialog, and signUpPopup picks
     * the screen shown after a valid topics check.
     */
    private boolean initialFlow, postInProgress, reauthRequired, signUpPopup;
    /**
     * Last error shown, or null when none; kept so onSaveInstanceState can restore it.
     */
    private String currentErrorMsg;
    /**
     * Maps each field's view id to its latest validity. onCreateView seeds both ids with false, so
     * every entry must be reported true before sign-in is enabled.
     */
    private SparseArray<Boolean> validityMap = new SparseArray<>();
    /**
     * Stores the new result, then enables the button only if no entry is false. For example, email
     * true and password false leaves the button disabled.
     */
    private ValidationListener validationListener = new ValidationListener() {
        @Override
        public void onValidationChanged(int viewId, boolean isValid) {

            validityMap.put(viewId, isValid);
            boolean enableSignin = true;
            for (int i = 0; i < validityMap.size(); i++) {
                int key = validityMap.keyAt(i);
                boolean value = validityMap.get(key);
                if (!value) {
                    enableSignin = false;
                    break;
                }
            }
            if (enableSignin) {
                signInButton.setEnabled(true);
            } else {
                signInButton.setEnabled(false);
            }

        }
    };
    /**
     * Set by onDismiss and saved in instance state, so a recreated fragment does not show the
     * reauth dialog again.
     */
    private boolean reauthDismissed = false;

    private LoginPresenter presenter;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the application context for the presenter's repository instead of the activity.
        context = MeldaBexApp.getAppContext();
        presenter = new LoginPresenter(AuthenticationRepository.create(context), ToggleManager.getInstance());
        rootView = inflater.inflate(R.layout.frag_signin, container, false);
        new TrackingHelper.track().execute("register_login", "channel");
        // With no arguments, all three flags keep their default of false.
        if (getArguments() != null) {
            this.initialFlow = getArguments().getBoolean(ARG_INITIAL_FLOW, false);
            this.reauthRequired = getArguments().getBoolean(ARG_REAUTH, false);
            this.signUpPopup = getArguments().getBoolean(ARG_SIGN_UP_POPUP, false);
        }
        signInButton = rootView.findViewById(R.id.signInButton);
        signInButton.setOnClickListener(signInClickListener);
        resetPasswordText = rootView.findViewById(R.id.signInResetPassword);
        resetPasswordText.setOnClickListener(forgotPasswordClickListener);
        TextView rightActionLink = rootView.findViewById(R.id.signInRightAction);
        TextView leftActionLink = rootView.findViewById(R.id.signInLeftAction);
        View onBoardingContainer = rootView.findViewById(R.id.signInOnBoardingContainer);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) onBoardingContainer.getLayoutParams();
        // In the onboarding flow, the right link becomes "later" and goes HOME, the back link and
        // header show, and the container has no top margin. Otherwise the right link opens
        // registration, the back link and header are hidden, and the margin comes from a dimension
        // resource.
        if (initialFlow) {
            rightActionLink.setText(R.string.on_boarding_later_text);
            rightActionLink.setOnClickListener(skipClickListener);
            leftActionLink.setOnClickListener(backClickListener);
            rootView.findViewById(R.id.signInOnBoardingHeader).setVisibility(View.VISIBLE);
            params.topMargin = 0;
        } else {
            requireActivity().setTitle(R.string.settings_signIn_text);
            rightActionLink.setText(R.string.register);
            rightActionLink.setOnClickListener(registerClickListener);
            leftActionLink.setVisibility(View.GONE);
            rootView.findViewById(R.id.signInOnBoardingHeader).setVisibility(View.GONE);
            params.topMargin = rootView.getResources().getDimensionPixelSize(R.dimen.form_settings_card_margin_top);
        }

        logoText = rootView.findViewById(R.id.insights);
        emailField = rootView.findViewById(R.id.signInEmail);
        // Seeding false here keeps sign-in disabled until the email validator reports valid.
        validityMap.put(R.id.signInEmail, false);
        emailField.setValidator(new EmailValidator());
        emailField.setValidationListener(validationListener);

        passwordField = rootView.findViewById(R.id.signInPassword);
        validityMap.put(R.id.signInPassword, false);
        passwordField.setValidator(new PasswordValidator());
        passwordField.setValidationListener(validationListener);
        errorMessageView = rootView.findViewById(R.id.signInErrorMsg);
        progressBar = rootView.findViewById(R.id.signInProgressIndicator);
        // The saved error is restored after the progress state, so when both are present showError
        // hides the progress bar again.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(ARG_POST_PROGRESS) && savedInstanceState.getBoolean(ARG_POST_PROGRESS)) {
                postInProgress = true;
                progressBar.setVisibility(View.VISIBLE);
                errorMessageView.setVisibility(View.INVISIBLE);
            }
            if (savedInstanceState.containsKey(ARG_ERROR_MSG)) {
                currentErrorMsg = savedInstanceState.getString(ARG_ERROR_MSG);
                showError(currentErrorMsg);
            }
            // onSaveInstanceState writes at most one focus flag, so at most one field requests
            // focus here.
            if (savedInstanceState.getBoolean(ARG_EMAIL_FOCUS, false)) {
                emailField.requestFocus();
            } else {
                emailField.clearFocus();
            }
            if (savedInstanceState.getBoolean(ARG_PASS_FOCUS, false)) {
                passwordField.requestFocus();
            } else {
                passwordField.clearFocus();
            }
            reauthDismissed = savedInstanceState.getBoolean(ARG_REAUTH_DIMISSED, false);
        } else {
            // request focus on email field onload
            emailField.requestFocus();
        }
        // check if its reauthentication flow
        if (reauthRequired) {
            // The fragment listens for the dialog's dismissal, and setRetainInstance keeps the
            // dialog across configuration changes. The register link is hidden in reauth mode
            // whether or not the dialog shows.
            if (!reauthDismissed) {
                DialogFragment reauthDialog = MckDialog.createDialog(MckDialogType.REAUTH);
                ((MckDialog) reauthDialog).setDismissListener(this);
                reauthDialog.setRetainInstance(true);
                reauthDialog.show(requireActivity().getSupportFragmentManager(), "fragMckDialog");
            }
            rightActionLink.setVisibility(View.GONE);
        }
        return rootView;
    }


    /**
     * Runs on a background thread, so view changes are posted as ShowError instead of being made
     * here. Any AgentResponseEvent clears postInProgress, but only REQ_LOGIN replies are
     * processed.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(AgentResponseEvent event) {
        postInProgress = false;
        switch (event.getCode()) {
            case REQ_LOGIN:
                BodyResponseWrapper resp = event.getWrapper();
                // A successful HTTP result can still carry an account error in its body; that
                // error is shown and no user is stored.
                if (resp != null && resp.getResultCode() == ResultCode.SUCCESS) {
                    String response = resp.getBody();
                    try {
                        String error = AccountError.getErrorMessage(response);
                        if (error != null) {
                            new TrackingHelper.trackInvalidLogin().execute();
                            EventBus.getDefault().post(new ShowError(error));
                        } else {
                            // From here on, the user is stored and tracking is set. userId becomes
                            // the PSID, title becomes the job title, and exclusiveAccess picks the
                            // client status and replaces tag "Cat I" with "Cat III" or "Cat II".
                            User user = User.fromJson(response);
                            Log.verbose(TAG, "USER: " + user.getString("username"));
                            presenter.handleLoginResponse(resp);
                            UserManager.getInstance().setUser(requireActivity(), user);


                            AuthenticationRepository.create(requireActivity()).setPassword(passwordField.getText().toString());
                            final String psid = Integer.toString(user.getInteger("userId"));
                            TrackingHelper.setPSID(psid); // set PSID tracking
                            TrackingHelper.setJobTitle(user.getString("title")); // set Employee Function
                            if (user.getBoolean("exclusiveAccess")) {
                                TrackingHelper.setClientStatus("Client");
                                new TrackingHelper.trackLoginSuccess().execute(psid, "Client");
                                UATagsUtil.removeTag("Cat I");
                                UATagsUtil.addTag("Cat III");
                            } else {
                                TrackingHelper.setClientStatus("NonClient");
                                new TrackingHelper.trackLoginSuccess().execute(psid, "NonClient");
                                UATagsUtil.removeTag("Cat I");
                                UATagsUtil.addTag("Cat II");
                            }
                            // Clear Caches
                            HomePage.clearCache(requireActivity());
                            RuntimeAppCache.getInstance().resetHomePageCache();
                            RuntimeAppCache.getInstance().clearTopicCategories();
                            if (ToggleManager.getInstance().isEnabled("BottomNavigationToggle")) {
                                ArticleService.vacuumCache(requireActivity());
                            } else {
                                ArticleService.clearAllCache(requireActivity());
                            }
                            NavDrawerManager.getInstance().clearState();
                            NavDrawerManager.getInstance().setShouldReload(true);
                            ReadingListService.enqueueSync(requireActivity(), true);
                            RuntimeAppCache.getInstance().clearSavedArticles();
                            Log.verbose(TAG, "mReauth: false");
                            // Navigation does not happen here; it happens in the TopicsValidEvent
                            // handler below.
                            TopicsChecker.SingletonHolder.INSTANCE.checkTopics(requireActivity(), (MeldaBexApp) requireActivity().getApplication());
                        }
                    } catch (JSONException exception) {
                        // A body that cannot be parsed as a User is reported with the generic
                        // login error.
                        Log.warn(TAG, "could not parse User ", exception);
                        EventBus.getDefault().post(new ShowError(getResources().getString(R.string.login_error)));
                    }
                } else {
                    // Failed or missing response: the handler tries to read an account error from
                    // the body, swallows any exception, and falls back to the generic login error
                    // when none was found.
                    String error = null;
                    try {
                        error = resp != null ? AccountError.getErrorMessage(resp.getBody()) : null;
                        if (error != null) {
                            new TrackingHelper.trackInvalidLogin().execute();
                            EventBus.getDefault().post(new ShowError(error));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (error == null) {
                        EventBus.getDefault().post(new ShowError(getResources().getString(R.string.login_error)));
                    }
                }
                // Reached on every REQ_LOGIN outcome, including parse failures, because both
                // branches catch their own exceptions.
                AccountActivity.setLoginInProgress(false);
                break;
        }
    }

    /**
     * Empty fields lose their compound drawables and get the normal underline. Registration here
     * pairs with unregister in onPause, so responses and ShowError events are delivered only while
     * the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (emailField.getText().length() == 0) {
            emailField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            emailField.setBackground(emailField.getResources().getDrawable(R.drawable.edit_text_underline_normal));
        }
        if (passwordField.getText().length() == 0) {
            passwordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            passwordField.setBackground(passwordField.getResources().getDrawable(R.drawable.edit_text_underline_normal));
        }
        logoText.requestFocus();
        EventBus.getDefault().register(this);
    }

    /**
     * INVISIBLE rather than GONE keeps the error view's space, so the layout does not shift.
     */
    private void showProgress() {
        postInProgress = true;
        progressBar.setVisibility(View.VISIBLE);
        errorMessageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Nothing to release; the view references are left as they are.
     */
    @Override
    protected void releaseViews() {

    }

    /**
     * Stores the three flags as fragment arguments, which the framework restores with the
     * fragment, so onCreateView sees them after recreation.
     */
    public static Fragment newInstance(boolean initialFlow, boolean reauth, boolean showSignupPopup) {
        Fragment fragment = new SignInFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_INITIAL_FLOW, initialFlow);
        args.putBoolean(ARG_REAUTH, reauth);
        args.putBoolean(ARG_SIGN_UP_POPUP, showSignupPopup);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hides progress and records the message so it can be saved across recreation. It also
     * announces the message for accessibility users.
     */
    private void showError(String msg) {
        progressBar.setVisibility(View.INVISIBLE);
        currentErrorMsg = msg;
        errorMessageView.setText(currentErrorMsg);
        errorMessageView.setVisibility(View.VISIBLE);
        errorMessageView.announceForAccessibility(currentErrorMsg);
    }

    /**
     * Marks the reauth dialog as dismissed; the flag is saved in onSaveInstanceState.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        reauthDismissed = true;
    }


    /**
     * A valid topics result goes to the sign-up popup when signUpPopup was requested and to HOME
     * otherwise; an invalid result sends the user to topic selection.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(TopicsValidEvent e) {
        if (e.isValid()) {
            if (signUpPopup) {
                EventBus.getDefault().post(new NavEvent(NavScreen.SIGN_UP_POPUP));
            } else {
                EventBus.getDefault().post(new NavEvent(NavScreen.HOME));
            }
        } else {
            EventBus.getDefault().post(new NavEvent(NavScreen.TOPICS));
        }
    }

    /**
     * Main-thread delivery lets the background login handler update views safely by posting this
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowError e) {
        Log.verbose(TAG, "ERROR: " + e.message);
        showError(e.message);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * postInProgress and reauthDismissed are always written, the error only when it is non-null,
     * and only the focused field's flag, email checked first.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ARG_POST_PROGRESS, postInProgress);
        if (currentErrorMsg != null) {
            outState.putString(ARG_ERROR_MSG, currentErrorMsg);
        }
        if (emailField != null && emailField.hasFocus()) {
            outState.putBoolean(ARG_EMAIL_FOCUS, true);
        } else if (passwordField != null && passwordField.hasFocus()) {
            outState.putBoolean(ARG_PASS_FOCUS, true);
        }
        outState.putBoolean(ARG_REAUTH_DIMISSED, reauthDismissed);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Event object carrying an error message from the background handler to the main-thread
     * subscriber.
     */
    class ShowError {
        String message;

        public ShowError(String msg) {
            this.message = msg;
        }
    }
}
