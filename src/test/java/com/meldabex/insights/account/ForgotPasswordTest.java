/*
 * Runs the forgot-password flow inside AccountActivity. A helper opens the sign-in screen, types
 * an e-mail, follows the reset link, checks that the e-mail was carried into the forgot-password
 * field and submits. The tests then check the success dialog, whose OK returns to the sign-in
 * fragment, the server-error text when the server has been stopped, and the server's own error for
 * an unknown e-mail.
 */
package com.meldabex.insights.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.meldabex.insights.AppDriver;
import com.meldabex.insights.R;
import com.meldabex.insights.ReturningUser;
import com.meldabex.insights.TaskStacks;
import com.meldabex.insights.event.NavScreen;
import com.meldabex.insights.home.HomeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Forgot password, reached from the sign-in screen's "Reset password" link with the e-mail typed there. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskStacks.class)
public class ForgotPasswordTest {

    @Rule
    public final ReturningUser session = new ReturningUser();

    /**
     * Home is started before each test so AccountActivity opens over a running app.
     */
    @Before
    public void startAppAtHome() {
        AppDriver.startApp(HomeActivity.class);
    }

    private static Activity resetPasswordFor(String email) {
        Activity screen = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class).putExtra("extraScreen", NavScreen.SIGN_IN));
        ((EditText) screen.findViewById(R.id.signInEmail)).setText(email);
        screen.findViewById(R.id.signInResetPassword).performClick();
        // The reset link swaps in the forgot-password fragment; this waits up to 5 s for its
        // submit button to exist before its fields are read.
        AppDriver.waitFor(() -> screen.findViewById(R.id.forgotPasswordSubmit) != null, 5000);
        // The e-mail typed on the sign-in screen must be carried over into the forgot-password
        // field.
        assertEquals(email, ((EditText) screen.findViewById(R.id.forgotPasswordEmail)).getText().toString());
        screen.findViewById(R.id.forgotPasswordSubmit).performClick();
        return screen;
    }

    @Test
    public void resetShowsTheSuccessDialogAndOkGoesBackToSignIn() {
        Activity screen = resetPasswordFor("reader@example.com");

        String sent = "We have sent instructions for resetting your password to reader@example.com.";
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleText(screen).contains(sent), 20000));
        ((DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("successDialog"))
                .getDialog().findViewById(R.id.dialog_ok_button).performClick();
        // OK must pop back: the sign-in fragment is attached again and the forgot-password
        // fragment is gone.
        assertTrue(AppDriver.waitFor(() -> ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("fragSignIn") != null
                && ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("fragForgotPassword") == null, 5000));
    }

    @Test
    public void noReplyFromTheServerShowsAnError() {
        // Stopping the server before submitting leaves the reset request with no reply.
        session.server.stop();
        Activity screen = resetPasswordFor("reader@example.com");

        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleText(screen).contains(screen.getString(R.string.dialog_server_error)), 20000));
        // Once the error is shown, the progress indicator must be hidden again.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.forgotPasswordProgressIndicator).getVisibility());
    }

    @Test
    public void anUnknownEmailShowsTheServersError() {
        Activity screen = resetPasswordFor("nobody@example.com");

        String error = "We could not find an account for nobody@example.com.";
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleText(screen).contains(error), 20000));
        // After the server's error, the submit button stays disabled.
        assertFalse(screen.findViewById(R.id.forgotPasswordSubmit).isEnabled());
    }
}
