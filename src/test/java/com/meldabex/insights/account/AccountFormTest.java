/*
 * Drives the account form in AccountActivity, opened with extraScreen REGISTER over a started
 * HomeActivity, against the StubServer that the ReturningUser rule starts for each test. The cases
 * are a new registration that reaches TopicsActivity with the user and an access token stored, an
 * edit by a signed-in user that ends in the success dialog, an update with the password left
 * empty, the server's error for an e-mail already registered, the privacy link, and the N01 toggle
 * ticking the e-mails box. After each test the user is logged out.
 */
package com.meldabex.insights.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.meldabex.insights.AppDriver;
import com.meldabex.insights.R;
import com.meldabex.insights.ReturningUser;
import com.meldabex.insights.TaskStacks;
import com.meldabex.insights.auth.AuthenticationRepository;
import com.meldabex.insights.event.NavScreen;
import com.meldabex.insights.home.HomeActivity;
import com.meldabex.insights.browser.support.SupportPageBrowser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The registration / edit account form (AccountActivity with extraScreen REGISTER, as home and settings open it). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskStacks.class)
public class AccountFormTest {

    /**
     * As a rule, server is set before each test body runs, and after() closes the opened screens
     * and stops the server even when the test fails.
     */
    @Rule
    public final ReturningUser session = new ReturningUser();

    /**
     * A non-null toggleOn is switched on in the server before HomeActivity starts; null leaves the
     * toggles as they are. The form is launched only after home is up.
     */
    private Activity accountForm(String toggleOn) {
        if (toggleOn != null) {
            session.server.setToggle(toggleOn, true);
        }
        AppDriver.startApp(HomeActivity.class);
        return AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class).putExtra("extraScreen", NavScreen.REGISTER));
    }

    /**
     * Only types into the four fields and clicks nothing, so callers can check the completion
     * button's state first.
     */
    private static void fill(Activity form, String first, String last, String email, String password) {
        ((EditText) form.findViewById(R.id.accountFirstNameEditText)).setText(first);
        ((EditText) form.findViewById(R.id.accountLastNameEditText)).setText(last);
        ((EditText) form.findViewById(R.id.accountEmailEditText)).setText(email);
        ((EditText) form.findViewById(R.id.accountPasswordEditText)).setText(password);
    }

    @After
    public void signOut() {
        UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aNewUserRegistersIsStoredAndGoesOnToTopics() {
        Activity form = accountForm(null);
        fill(form, "Nova", "Newcomer", "nova@example.com", "N3wcomer1");
        // Checks that the filled values are enough to enable completion before clicking it.
        assertTrue(form.findViewById(R.id.accountCompleteButton).isEnabled());
        form.findViewById(R.id.accountCompleteButton).performClick();

        // A newly registered account must land on topic selection, not on home; follow gets up to
        // 30 s to reach it.
        assertEquals(TopicsActivity.class, AppDriver.follow(form, 30000).getClass());
        assertEquals("nova@example.com", UserManager.getInstance().getUser(form).getString("username"));
        assertTrue(AuthenticationRepository.create(form).hasAccessToken());
        // After registering, the password must not be left in the plain userFile preferences.
        assertFalse(form.getSharedPreferences("userFile", Context.MODE_PRIVATE).contains("password"));
    }

    @Test
    public void aSignedInUserEditsTheAccountAndSeesTheSuccessDialog() {
        Activity form = signedInForm();
        // The form opens prefilled with the signed-in user's first name.
        assertEquals("Riley", ((EditText) form.findViewById(R.id.accountFirstNameEditText)).getText().toString());
        ((EditText) form.findViewById(R.id.accountFirstNameEditText)).setText("Rowan");
        form.findViewById(R.id.accountCompleteButton).performClick();

        // Waits for the success text, then checks that the stored user now has the new first name.
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleText(form).contains("Your account details have been updated."), 20000));
        assertEquals("Rowan", UserManager.getInstance().getUser(form).getString("firstname"));
        ((DialogFragment) ((FragmentActivity) form).getSupportFragmentManager().findFragmentByTag("updateSuccessDialog"))
                .getDialog().findViewById(R.id.dialog_ok_button).performClick();
        // OK on the update-success dialog must close the form.
        assertTrue(form.isFinishing());
    }

    @Test
    public void anUpdateLeavingThePasswordEmptyKeepsTheSignInPasswordInTheEncryptedStore() {
        // Signs in through the home drawer and submits the form untouched, so the password field
        // is sent empty.
        AppDriver.signInFromDrawer(AppDriver.startApp(HomeActivity.class));
        Activity form = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class).putExtra("extraScreen", NavScreen.REGISTER));
        form.findViewById(R.id.accountCompleteButton).performClick();

        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleText(form).contains("Your account details have been updated."), 20000));
        // An empty password on update must leave the sign-in password in the
        // AuthenticationRepository store and none in userFile.
        assertEquals("Passw0rd!", AuthenticationRepository.create(form).getPassword());
        assertFalse(form.getSharedPreferences("userFile", Context.MODE_PRIVATE).contains("password"));
    }

    /**
     * Starts home, signs in with the known reader account, then opens the form, which shows that
     * account's details.
     */
    private Activity signedInForm() {
        AppDriver.startApp(HomeActivity.class);
        AppDriver.signIn("reader@example.com", "Passw0rd!");
        return AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class).putExtra("extraScreen", NavScreen.REGISTER));
    }

    @Test
    public void anEmailAlreadyRegisteredShowsTheServersError() {
        Activity form = accountForm(null);
        fill(form, "Riley", "Again", "reader@example.com", "Passw0rd1");
        form.findViewById(R.id.accountCompleteButton).performClick();

        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleText(form).contains("An account already exists for reader@example.com."), 20000));
        // A rejected registration must store no local user.
        assertNull(UserManager.getInstance().getUser(form));
    }

    @Test
    public void thePrivacyLinkOpensTheSupportPage() {
        Activity form = accountForm(null);
        TextView privacy = form.findViewById(R.id.registrationPrivacyPolicy);
        // Invokes the first clickable span in the privacy text directly; the text must hold at
        // least one span for links[0] to exist.
        ClickableSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.getText().length(), ClickableSpan.class);
        links[0].onClick(privacy);

        // Robolectric records started activities instead of running them, so the next recorded
        // intent must target the support browser with the privacy URL as its url extra.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SupportPageBrowser.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://www.publisher.example/privacy-policy", opened.getStringExtra("url"));
    }

    @Test
    public void withN01TheEmailsBoxIsTickedForAUserLocatedInTheUs() {
        // With N01 on in the server before start-up, the e-mails box ticks itself for a user
        // located in the US; waitFor gives it up to 10 s to change.
        Activity form = accountForm("N01");
        CheckBox emails = form.findViewById(R.id.checkbox_subscribe_emails);
        assertTrue(AppDriver.waitFor(emails::isChecked, 10000));
    }
}
