/*
 * Runs a password-reset screen where the user enters an email address and submits it to a
 * configured server URL. The email field's validator reports through validationListener, which
 * enables or disables the submit button. Submitting sends a JSON body with the trimmed email
 * through a GroundControl agent tagged with a fixed request code. The reply arrives on a
 * background thread as an AgentResponseEvent and is filtered by that code. It is then reposted as
 * a ShowError or ShowSuccess event, which main-thread handlers turn into view updates or a success
 * dialog. Events are received only between onResume and onPause, where the fragment registers with
 * and unregisters from the default EventBus.
 */
package com.meldabex.insights.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bottlerocketstudios.groundcontrol.convenience.GroundControl;
import com.meldabex.insights.BaseFragment;
import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.R;
import com.meldabex.insights.account.event.AgentResponseEvent;
import com.meldabex.insights.account.validation.EmailValidator;
import com.meldabex.insights.account.validation.ValidationListener;
import com.meldabex.insights.analytics.TrackingHelper;
import com.meldabex.insights.construction.EventBusMeldaBexAgentListener;
import com.meldabex.insights.data.AccountError;
import com.meldabex.insights.event.NavScreen;
import com.meldabex.insights.http.agent.MeldaBexAgent;
import com.meldabex.insights.http.request.MeldaBexRequest;
import com.meldabex.insights.http.request.RequestFactory;
import com.meldabex.insights.http.utils.BodyResponseWrapper;
import com.meldabex.insights.http.utils.ResultCode;
import com.meldabex.insights.ui.CustomEditText;
import com.meldabex.insights.util.Log;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordFragment extends BaseFragment {
    public static final String logTag = ForgotPasswordFragment.class.getSimpleName();
    private CustomEditText emailField;
    private TextView errorText;
    private Button submitButton;
    private ProgressBar progressIndicator;
    private FrameLayout msgContainer;
    private int space;
    private boolean initialFlow;

    /**
     * Holds the latest validity reported for each validator id; submit is enabled only when every
     * recorded entry is true.
     */
    private final SparseBooleanArray validityStates = new SparseBooleanArray();

    private final View.OnClickListener submitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            requestPasswordReset();
        }
    };

    private final ValidationListener validationListener = new ValidationListener() {
        @Override
        public void onValidationChanged(final int id, final boolean isValid) {
            // put overwrites any earlier state for the same id. For example, if the email field
            // reports false and then true, a single true entry remains and the button is enabled.
            validityStates.put(id, isValid);

            boolean allValid = true;
            for (int i = 0; i < validityStates.size(); i++) {
                int key = validityStates.keyAt(i);
                Boolean value = validityStates.get(key);
                if (!value) {
                    allValid = false;
                    break;
                }
            }

            if (allValid) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frag_forgot_password, container, false);

        // Fires once each time the view is created, including when the fragment is recreated.
        new TrackingHelper.track().execute("register_forgot_password", "channel");
        //Set validator and listeners for the email field
        emailField = rootView.findViewById(R.id.forgotPasswordEmail);
        emailField.setValidator(new EmailValidator());
        emailField.setValidationListener(validationListener);
        errorText = rootView.findViewById(R.id.forgotPasswordError);
        submitButton = rootView.findViewById(R.id.forgotPasswordSubmit);
        submitButton.setOnClickListener(submitClickListener);
        msgContainer = rootView.findViewById(R.id.forgotPasswordMsgContainer);
        progressIndicator = rootView.findViewById(R.id.forgotPasswordProgressIndicator);
        // Both LayoutParams objects are changed in place further down, so the new margins take
        // effect on the existing views without being set again.
        FrameLayout.LayoutParams formParam = (FrameLayout.LayoutParams) rootView.findViewById(R.id.forgotPasswordBoardingContainer).getLayoutParams();
        TextView leftAction = rootView.findViewById(R.id.forgotPasswordLeftAction);
        LinearLayout.LayoutParams leftActionParams = (LinearLayout.LayoutParams) leftAction.getLayoutParams();

        if (getArguments() != null) {
            String email = getArguments().getString("email");
            // A pre-filled email that matches the pattern gets a tick icon, and a non-empty one
            // that fails it gets an exclamation icon. A null or empty email leaves the field
            // untouched.
            if (email != null && Pattern.compile("^[A-Za-z0-9,!#\\$%&'\\*\\+/=\\?\\^_`\\{\\|}~-]+(\\.[A-Za-z0-9,!#\\$%&'\\*\\+/=\\?\\^_`\\{\\|}~-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.([a-zA-Z]{2,})$").matcher(email).matches()) {
                emailField.setText(email);
                emailField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
            } else if (!TextUtils.isEmpty(email)) {
                emailField.setText(email);
                emailField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_exclamation, 0);
            }
        }

        if (getArguments() != null) {
            // Missing keys fall back to false and 0, and with no arguments at all initialFlow and
            // space keep their default values of false and 0.
            initialFlow = getArguments().getBoolean("argInitialFlow", false);
            // Top margin applied to the left action
            space = getArguments().getInt("argSpace", 0);
        }

        // In the onboarding flow the header and a back action are shown, and that action hands off
        // to the activity's own back handling.
        if (initialFlow) {
            rootView.findViewById(R.id.forgotPasswordOnBoardingHeader).setVisibility(View.VISIBLE);
            leftAction.setVisibility(View.VISIBLE);
            leftAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    getActivity().onBackPressed();
                }
            });

            formParam.topMargin = 0;

        } else {
            getActivity().setTitle(R.string.account_forgot_password_text);
            rootView.findViewById(R.id.forgotPasswordOnBoardingHeader).setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the action's space in the layout, so the form does
            // not shift between flows.
            leftAction.setVisibility(View.INVISIBLE);
            formParam.topMargin = rootView.getResources().getDimensionPixelSize(R.dimen.form_settings_card_margin_top);

        }

        // Applied in both branches, so the left action's top margin always equals argSpace, or 0
        // when it is absent.
        leftActionParams.topMargin = space;
        return rootView;
    }

    /**
     * ASYNC mode runs this on a background thread, so no views are touched here; results are
     * reposted as ShowError or ShowSuccess for the main-thread handlers.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(AgentResponseEvent responseEvent) {

        // Must match the code passed to the request and agent in requestPasswordReset, otherwise
        // valid replies are dropped.
        if (1418837712 != responseEvent.getCode()) {
            // response belongs to another request
            return;
        }
        BodyResponseWrapper responseWrapper = responseEvent.getWrapper();
        // Even a transport-level success can carry an error in its body; a non-null result from
        // AccountError.getErrorMessage marks the reply as a failure.
        if (responseWrapper != null && responseWrapper.getResultCode() == ResultCode.SUCCESS) {
            String message = responseWrapper.getBody();
            try {
                String errorMessage = AccountError.getErrorMessage(message);
                if (errorMessage != null) {
                    //Error code "5" in the response JSON means the session has expired
                    JSONObject jsonObject = new JSONObject(message);
                    // The "0" default means a body without an "error" key is never treated as an
                    // expired session.
                    String sessionExpiredCode = jsonObject.optString("error", "0");
                    if ("5".equals(sessionExpiredCode)) {
                        // Session expired: log out the user
                        UserManager.getInstance().logout(MeldaBexApp.getAppContext());
                        handleSessionExpired();
                    } else {
                        EventBus.getDefault().post(new ShowError(errorMessage));
                        new TrackingHelper.trackPasswordReset().execute("invalid");
                    }
                } else {
                    // Throws if the body lacks "successMessage"; the catch below then posts the
                    // generic server error instead.
                    message = parseSuccessMessage(message);
                    Log.verbose(logTag, "MESSAGE: " + message);
                    EventBus.getDefault().post(new ShowSuccess(message));
                    new TrackingHelper.trackPasswordReset().execute("success");
                }
            } catch (JSONException e) {
                Log.warn(logTag, "could not parse User ", e);
                EventBus.getDefault().post(new ShowError(getString(R.string.dialog_server_error)));
            }
        } else {
            // A null wrapper yields a null message, which skips parsing and falls through to the
            // generic error below.
            String message = responseWrapper != null ? responseWrapper.getBody() : null;
            String errorMessage = null;
            try {
                errorMessage = message != null ? AccountError.getErrorMessage(message) : null;
                if (errorMessage != null) {
                    //Error code "5" in the response JSON means the session has expired
                    JSONObject jsonObject = new JSONObject(message);
                    String sessionExpiredCode = jsonObject.optString("error", "0");
                    if ("5".equals(sessionExpiredCode)) {
                        // Session expired: log out the user
                        UserManager.getInstance().logout(MeldaBexApp.getAppContext());
                        handleSessionExpired();
                    } else {
                        EventBus.getDefault().post(new ShowError(errorMessage));
                        new TrackingHelper.trackPasswordReset().execute("invalid");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The generic error is posted only when no specific message was extracted. In the
            // session-expired case errorMessage is non-null, so no ShowError follows the logout.
            if (errorMessage == null) {
                EventBus.getDefault().post(new ShowError(getString(R.string.dialog_server_error)));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty field loses any leftover icon and gets the normal underline. An example is
        // returning to the screen after a cleared input.
        if (emailField.getText().length() == 0) {
            emailField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            emailField.setBackground(emailField.getResources().getDrawable(R.drawable.edit_text_underline_normal));
        }
        // Must pair with the unregister in onPause; registering twice without unregistering makes
        // EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void releaseViews() {
        // Nothing to do for this screen
    }

    /**
     * The message container and progress indicator are shown, and any earlier error is hidden
     * while its layout space is kept.
     */
    public void requestPasswordReset() {
        msgContainer.setVisibility(View.VISIBLE);
        progressIndicator.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.INVISIBLE);

        String url = "";
        url += FeedConfig.getInstance((MeldaBexApp) getActivity().getApplication()).getUrl("forgotPasswordURL");

        JSONObject jsonObject = new JSONObject();
        try {
            // Trimming removes surrounding whitespace so it is not sent to the server.
            jsonObject.put("email", emailField.getText().toString().trim());
        } catch (JSONException e) {
            Log.info(logTag, "JSON error...");
            Log.error(logTag, e.getLocalizedMessage());
        }

        // The same code is given to both the request and the agent so onEventAsync can recognise
        // this reply.
        MeldaBexRequest request = RequestFactory.createWithJsonBody(url, jsonObject,
                1418837712);
        MeldaBexAgent forgotPassword = new MeldaBexAgent(request,
                1418837712);
        // bypassCache(true) makes each tap on submit reach the server instead of reusing an
        // earlier result.
        GroundControl.uiAgent(getActivity(), forgotPassword)
                .uiCallback(EventBusMeldaBexAgentListener.getInstance()).bypassCache(true).execute();
    }

    /**
     * Throws JSONException when the body is not a JSON object or has no string under
     * "successMessage".
     */
    public String parseSuccessMessage(String message) throws JSONException {
        JSONObject jsonObject = new JSONObject(message);
        return jsonObject.getString("successMessage");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowError showError) {
        Log.verbose(logTag, "ERROR: " + showError.message);
        progressIndicator.setVisibility(View.INVISIBLE);
        errorText.setText(showError.message);
        errorText.setVisibility(View.VISIBLE);
        emailField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_exclamation, 0);
        submitButton.setEnabled(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowSuccess showSuccess) {

        String msg = showSuccess.message;
        SuccessDialogFragment successDialog;

        successDialog = (SuccessDialogFragment) SuccessDialogFragment.newInstance(msg, NavScreen.SIGN_IN);
        successDialog.show(getFragmentManager(), "successDialog");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here means replies that arrive while the fragment is paused are not
        // delivered to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Carries an error text from the background handler to the main-thread handler; being an inner
     * class, each instance holds a reference to the fragment.
     */
    class ShowError {

        final String message;

        public ShowError(String message) {
            this.message = message;
        }
    }

    /**
     * Carries the parsed success text to the main-thread handler that opens the success dialog.
     */
    class ShowSuccess {

        final String message;

        public ShowSuccess(String message) {
            this.message = message;
        }
    }
}
