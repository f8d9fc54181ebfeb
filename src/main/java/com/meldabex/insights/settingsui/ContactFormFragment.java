/*
 * Builds the contact form, fills its reason spinner and turns a valid entry into a ContactUs sent
 * to ContactUsSubmitIntentService. The article data and the author mode come from the fragment's
 * arguments. The spinner starts with just a prompt and is rebuilt when ReasonsLoader delivers the
 * reasons. Submitting validates the fields in a fixed order and shows the first error inline.
 * Otherwise it starts the service, shows a toast and finishes the activity without waiting for the
 * result of the send.
 */
package com.meldabex.insights.settingsui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.meldabex.insights.BaseFragment;
import com.meldabex.insights.MeldaBexApp;
import com.meldabex.insights.R;
import com.meldabex.insights.analytics.TrackingHelper;
import com.meldabex.insights.data.ContactUs;
import com.meldabex.insights.data.ContactUsSubmitIntentService;
import com.meldabex.insights.data.ReasonItem;
import com.meldabex.insights.data.ReasonItemList;
import com.meldabex.insights.data.ReasonsLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact form: a general message to MeldaBex or, for an article, a message to its author.
 * The reasons come from the lookup API (ReasonsLoader); the message is sent by ContactUsSubmitIntentService.
 */
public class ContactFormFragment extends BaseFragment {

    /**
     * Identifies the reasons loader in this fragment's LoaderManager, so initLoader reuses a
     * running or finished load when the view is rebuilt.
     */
    private static final int REASONS_LOADER_ID = 172115700;

    private boolean contactAuthor;
    private String articleId;
    private String articleTitle;
    private String articleWebUrl;

    private EditText nameField;
    private EditText emailField;
    private EditText companyField;
    private Spinner reasonSpinner;
    private EditText messageField;
    private TextView errorText;

    private final LoaderManager.LoaderCallbacks<ReasonItemList> reasonsCallbacks = new LoaderManager.LoaderCallbacks<ReasonItemList>() {
        @NonNull
        @Override
        public Loader<ReasonItemList> onCreateLoader(int id, @Nullable Bundle args) {
            return new ReasonsLoader(getActivity(), (MeldaBexApp) getActivity().getApplication());
        }

        @Override
        public void onLoadFinished(@NonNull Loader<ReasonItemList> loader, ReasonItemList data) {
            ReasonsLoader reasonsLoader = (ReasonsLoader) loader;
            if (reasonsLoader.isComplete() && reasonsLoader.isSuccess() && data != null) {
                showReasons(data);
            } else if (reasonsLoader.isComplete() && needsErrorHandling(loader)) {
                handleLoaderError();
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<ReasonItemList> loader) {
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle; author mode defaults to false,
        // and absent article values stay null.
        Bundle args = getArguments();
        contactAuthor = args.getBoolean("isContactAuthor", false);
        articleId = args.getString("articleId");
        articleTitle = args.getString("articleTitle");
        articleWebUrl = args.getString("articleWebUrl");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_contact_form, container, false);

        TextView articleTitleView = rootView.findViewById(R.id.contact_article_title);
        // The article title is shown only when writing to an author about an article that has a
        // non-empty title.
        if (contactAuthor && !TextUtils.isEmpty(articleTitle)) {
            articleTitleView.setText(articleTitle);
        } else {
            articleTitleView.setVisibility(View.GONE);
        }
        nameField = rootView.findViewById(R.id.contact_name);
        emailField = rootView.findViewById(R.id.contact_email);
        companyField = rootView.findViewById(R.id.contact_company);
        reasonSpinner = rootView.findViewById(R.id.contact_reason);
        messageField = rootView.findViewById(R.id.contact_message);
        errorText = rootView.findViewById(R.id.contact_error);
        Button submitButton = rootView.findViewById(R.id.contact_submit);
        submitButton.setOnClickListener(view -> submit());

        // Fills the spinner before the loader answers, so it holds at least the prompt and
        // validate can read a position.
        showReasons(new ReasonItemList());
        LoaderManager.getInstance(this).initLoader(REASONS_LOADER_ID, null, reasonsCallbacks);
        return rootView;
    }

    private void showReasons(ReasonItemList reasons) {
        List<String> titles = new ArrayList<>();
        // The prompt always sits at position 0, which validate treats as no reason chosen; with
        // three reasons loaded, positions 1 to 3 are valid.
        titles.add(getString(R.string.contact_reason_prompt));
        for (ReasonItem reason : reasons.getList()) {
            titles.add(reason.getString(ReasonItem.FIELD_TITLE));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, titles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reasonSpinner.setAdapter(adapter);
    }

    /**
     * @return the message for the first field that is not filled in correctly, or 0 when the form is valid
     */
    private int validate() {
        // Checks the name, email, reason and message in that order and returns the string id of
        // the first failure; 0 can mean valid because Android resource ids are never 0. Example: a
        // name made only of spaces trims to empty and gives contact_error_name, whatever the other
        // fields hold.
        if (TextUtils.isEmpty(nameField.getText().toString().trim())) {
            return R.string.contact_error_name;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
            return R.string.contact_error_email;
        }
        // Position 0 is the prompt and -1 means nothing is selected, so both fail.
        if (reasonSpinner.getSelectedItemPosition() <= 0) {
            return R.string.contact_error_reason;
        }
        if (TextUtils.isEmpty(messageField.getText().toString().trim())) {
            return R.string.contact_error_message;
        }
        return 0;
    }

    private void submit() {
        int error = validate();
        if (error != 0) {
            errorText.setText(error);
            errorText.setVisibility(View.VISIBLE);
            return;
        }
        errorText.setVisibility(View.GONE);
        hideKeyboard();

        // Values are trimmed just as they were validated, and the reason is stored as its
        // displayed title from the spinner.
        ContactUs contactUs = new ContactUs(nameField.getText().toString().trim(),
                emailField.getText().toString().trim(),
                companyField.getText().toString().trim(),
                reasonSpinner.getSelectedItem().toString(),
                messageField.getText().toString().trim(),
                articleId, articleTitle, articleWebUrl);
        Intent intent = new Intent(getActivity(), ContactUsSubmitIntentService.class);
        intent.putExtra("contactUs", contactUs);
        // The service gets the author flag next to the message, because ContactUs itself has no
        // such field.
        intent.putExtra("isContactAuthor", contactAuthor);
        getActivity().startService(intent);
        new TrackingHelper.trackContactComplete().execute();

        Toast.makeText(getActivity(), R.string.contact_sent, Toast.LENGTH_LONG).show();
        getActivity().finish();
    }

    @Override
    protected void releaseViews() {
        rootView = null;
    }
}
