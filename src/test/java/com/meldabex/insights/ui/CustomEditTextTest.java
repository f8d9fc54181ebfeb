/*
 * Builds a password field with a validator, a listener and the password guide turned on. It then
 * sets three texts in turn and checks, after each, the end drawable, the error text and the
 * listener calls.
 */
package com.meldabex.insights.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.meldabex.insights.R;
import com.meldabex.insights.account.validation.CreatePasswordValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A form field checks its text as it changes: marks it, shows the password guide, and tells the form. */
@RunWith(RobolectricTestRunner.class)
public class CustomEditTextTest {

    @Test
    public void theFieldMarksItsTextShowsTheGuideAndTellsTheForm() {
        CustomEditText field = new CustomEditText(RuntimeEnvironment.getApplication());
        field.setId(R.id.accountPasswordEditText);
        List<Boolean> told = new ArrayList<>();
        field.setValidator(new CreatePasswordValidator());
        field.setValidationListener((id, valid) -> {
            // The id passed to the listener is the one set on the field above.
            assertEquals(R.id.accountPasswordEditText, id);
            told.add(valid);
        });
        field.setShowPasswordGuide(true);

        field.setText("short");
        // Index 2 of getCompoundDrawables is the right-hand drawable (the order is left, top,
        // right, bottom); it is shown for invalid and valid text alike.
        assertNotNull(field.getCompoundDrawables()[2]);
        assertEquals(field.getResources().getString(R.string.password_guide), String.valueOf(field.getError()));

        field.setText("Passw0rd1");
        assertNotNull(field.getCompoundDrawables()[2]);
        assertNull(field.getError());

        field.setText("");
        // Empty text removes the mark.
        assertNull(field.getCompoundDrawables()[2]);
        // The listener is called once per setText, in order: "short" false, "Passw0rd1" true, ""
        // false.
        assertEquals(List.of(false, true, false), told);
    }
}
