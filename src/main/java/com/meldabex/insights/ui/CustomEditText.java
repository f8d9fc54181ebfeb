/*
 * The text watcher runs validate after every change. validate asks the Validator, sets the
 * right-hand drawable and, when enabled, sets an error showing the password guide. It then reports
 * the result to the listener under the view's id. Until setValidator is called, typing has none of
 * these effects, and setting a validator does not check the existing text until the next change.
 */
package com.meldabex.insights.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.meldabex.insights.R;
import com.meldabex.insights.account.validation.ValidationListener;
import com.meldabex.insights.account.validation.Validator;

/**
 * An EditText that checks its text with a {@link Validator} while the user types, marks it with a tick or an
 * exclamation mark and tells the {@link ValidationListener} whether it is valid.
 */
public class CustomEditText extends AppCompatEditText {

    private Validator validator;
    private ValidationListener validationListener;
    private boolean showPasswordGuide;

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            validate();
        }
    };

    public CustomEditText(Context context) {
        super(context);
        addTextChangedListener(textWatcher);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(textWatcher);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(textWatcher);
    }

    public void setValidator(Validator validator) {
        this.validator = validator;
    }

    public void setValidationListener(ValidationListener validationListener) {
        this.validationListener = validationListener;
    }

    public void setShowPasswordGuide(boolean showPasswordGuide) {
        this.showPasswordGuide = showPasswordGuide;
    }

    private void validate() {
        if (validator == null) {
            return;
        }
        // A missing Editable is treated as empty text.
        String text = getText() != null ? getText().toString() : "";
        boolean valid = validator.isValid(text);
        // Both branches set all four drawables, so any left, top or bottom drawable is removed;
        // empty text shows no mark at all.
        if (text.length() == 0) {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, valid ? R.drawable.ic_tick : R.drawable.ic_exclamation, 0);
        }
        if (showPasswordGuide) {
            // The error is cleared for valid or empty text, so an empty field shows no guide even
            // when the validator rejects it.
            setError(valid || text.length() == 0 ? null : getResources().getString(R.string.password_guide));
        }
        if (validationListener != null) {
            // Empty text still reports the validator's verdict, e.g. an empty field shows no mark
            // but can report false.
            validationListener.onValidationChanged(getId(), valid);
        }
    }
}
