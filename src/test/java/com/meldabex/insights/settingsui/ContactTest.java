/*
 * Drives the contact form end to end for a returning-user session: each test goes from home to
 * Settings, opens the contact screen, fills name, email, reason position and message, then
 * submits. Submitting only queues a send in a service, so the tests run the started services and
 * then read the JSON the rule's fake server recorded. Helpers must run in order: settings(), then
 * form() on the activity the contact screen was opened from, then fill(), and received() only
 * after exactly one send. One test changes the server's reason list partway through, and every
 * test signs out afterwards.
 */
package com.meldabex.insights.settingsui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.meldabex.insights.AppDriver;
import com.meldabex.insights.R;
import com.meldabex.insights.ReturningUser;
import com.meldabex.insights.SystemServices;
import com.meldabex.insights.TaskStacks;
import com.meldabex.insights.account.UserManager;
import com.meldabex.insights.event.NavEvent;
import com.meldabex.insights.event.NavScreen;
import com.meldabex.insights.home.HomeActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The contact form reached from Settings: its reasons, its validation and the message the server receives. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskStacks.class)
public class ContactTest {

    /**
     * Provides session.server, the fake backend whose recorded contact messages and reason list
     * these tests read and change.
     */
    @Rule
    public final ReturningUser session = new ReturningUser();

    @After
    public void signOut() {
        // UserManager is reached through getInstance(), so without this a sign-in from one test
        // would still be present in the next.
        UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
    }

    /**
     * Fails at once if the settings button leads anywhere other than SettingsActivity, rather than
     * failing later on a missing view.
     */
    private static Activity settings(Activity home) {
        home.findViewById(R.id.btn_settings).performClick();
        Activity settings = AppDriver.follow(home, 20000);
        assertEquals(SettingsActivity.class, settings.getClass());
        return settings;
    }

    /** The form once the server's reasons are in its list (after the prompt). */
    private static Activity form(Activity from) {
        Activity contact = AppDriver.follow(from, 20000);
        assertEquals(ContactActivity.class, contact.getClass());
        Spinner reasons = contact.findViewById(R.id.contact_reason);
        // Six entries means the prompt at position 0 plus the server's reasons. Until then the
        // count is lower, and fill() could select a position that is not there yet.
        assertTrue(AppDriver.waitFor(() -> reasons.getCount() == 6, 20000));
        return contact;
    }

    /**
     * reason is a spinner position, not text; position 0 is the prompt, which validation rejects,
     * and the server receives the label at that position (1 becomes "General question", 2
     * "Feedback on an article", 3 "Problem with the app").
     */
    private static void fill(Activity contact, String name, String email, int reason, String message) {
        ((TextView) contact.findViewById(R.id.contact_name)).setText(name);
        ((TextView) contact.findViewById(R.id.contact_email)).setText(email);
        ((Spinner) contact.findViewById(R.id.contact_reason)).setSelection(reason);
        ((TextView) contact.findViewById(R.id.contact_message)).setText(message);
    }

    private JsonObject received() {
        // The send happens in a started service, and Robolectric only records started services, so
        // without this call the server never receives anything.
        SystemServices.runStartedServices();
        // Expects exactly one recorded message, so it only fits tests that send once; the tests
        // that send twice count the messages themselves.
        assertTrue(AppDriver.waitFor(() -> session.server.contactMessages().size() == 1, 20000));
        return session.server.contactMessages().get(0);
    }

    @Test
    public void contactMessageReachesTheServer() {
        Activity settings = settings(AppDriver.startApp(HomeActivity.class));
        settings.findViewById(R.id.view_settings_item_contact_meldaBex).performClick();
        Activity contact = form(settings);
        // The toolbar title tells the variants apart: this entry shows the general contact title,
        // while the author entry below shows its own string.
        assertEquals(contact.getString(R.string.contact_mck_toolbar_text), ((AppCompatActivity) contact).getSupportActionBar().getTitle().toString());
        fill(contact, "Ada Reader", "ada@example.com", 3, "The app works well.");
        contact.findViewById(R.id.contact_submit).performClick();
        // A valid submit finishes the form straight away, before the server has received anything.
        assertTrue(contact.isFinishing());

        JsonObject message = received();
        assertEquals("contactUs", message.get("kind").getAsString());
        assertEquals("Ada Reader", message.get("name").getAsString());
        assertEquals("ada@example.com", message.get("email").getAsString());
        assertEquals("Problem with the app", message.get("reasonForContact").getAsString());
        assertEquals("The app works well.", message.get("message").getAsString());
    }

    @Test
    public void contactAuthorMessageReachesTheServerAsTheSignedInUser() {
        Activity home = AppDriver.startApp(HomeActivity.class);
        AppDriver.signIn("reader@example.com", "Passw0rd!");
        Activity settings = settings(home);
        // Opens the author variant by posting a navigation event on the default bus, not through a
        // settings item; form(settings) then follows from settings.
        EventBus.getDefault().post(new NavEvent(NavScreen.CONTACT_AUTHOR));
        Activity contact = form(settings);
        assertEquals(contact.getString(R.string.contact_author_toolbar_text), ((AppCompatActivity) contact).getSupportActionBar().getTitle().toString());
        fill(contact, "Ada Reader", "reader@example.com", 2, "A question on your article.");
        contact.findViewById(R.id.contact_submit).performClick();

        JsonObject message = received();
        assertEquals("contactAuthor", message.get("kind").getAsString());
        // In the author kind the signed-in account travels under "user", apart from the email
        // typed into the form.
        assertEquals("reader@example.com", message.get("user").getAsString());
        assertEquals("Feedback on an article", message.get("reasonForContact").getAsString());
    }

    @Test
    public void aSecondMessageSoonAfterTheFirstIsSentToo() {
        Activity settings = settings(AppDriver.startApp(HomeActivity.class));
        String[] messages = {"First message.", "Second message."};
        for (int i = 0; i < messages.length; i++) {
            settings.findViewById(R.id.view_settings_item_contact_meldaBex).performClick();
            Activity contact = form(settings);
            fill(contact, "Ada", "ada@example.com", 1, messages[i]);
            contact.findViewById(R.id.contact_submit).performClick();
            SystemServices.runStartedServices();
            // A final copy of the count for the lambda, since i changes. The first pass waits for
            // 1 message and the second for 2, so each send is confirmed before the next form
            // opens.
            int sent = i + 1;
            assertTrue(AppDriver.waitFor(() -> session.server.contactMessages().size() == sent, 20000));
        }
        assertEquals("Second message.", session.server.contactMessages().get(1).get("message").getAsString());
    }

    @Test
    public void twoMessagesSentTogetherBothReachTheServer() {
        Activity settings = settings(AppDriver.startApp(HomeActivity.class));
        for (String message : new String[] {"First message.", "Second message."}) {
            settings.findViewById(R.id.view_settings_item_contact_meldaBex).performClick();
            Activity contact = form(settings);
            fill(contact, "Ada", "ada@example.com", 1, message);
            contact.findViewById(R.id.contact_submit).performClick();
        }
        // Both forms are submitted before services run once, so the two sends are queued together;
        // waiting for 2 checks that neither replaces the other.
        SystemServices.runStartedServices();
        assertTrue(AppDriver.waitFor(() -> session.server.contactMessages().size() == 2, 20000));
    }

    @Test
    public void aReplyWithNoReasonsLeavesOnlyThePromptNotTheEarlierReasons() {
        Activity settings = settings(AppDriver.startApp(HomeActivity.class));
        settings.findViewById(R.id.view_settings_item_contact_meldaBex).performClick();
        // The first visit loads the full reason list and then closes the form, so the second visit
        // starts after a reply that had reasons.
        form(settings).finish();
        session.server.setNoContactReasons(true);
        settings.findViewById(R.id.view_settings_item_contact_meldaBex).performClick();
        Spinner reasons = AppDriver.follow(settings, 20000).findViewById(R.id.contact_reason);
        // The condition is never true, so this only lets time pass for the empty reply to arrive;
        // its result is ignored.
        AppDriver.waitFor(() -> false, 3000); // the reply is in
        // A count of 1 is the prompt alone, so the reasons from the first visit were not kept in
        // the list.
        assertEquals(1, reasons.getCount());
    }

    @Test
    public void formSendsNothingUntilNameEmailReasonAndMessageAreValid() {
        Activity settings = settings(AppDriver.startApp(HomeActivity.class));
        settings.findViewById(R.id.view_settings_item_contact_meldaBex).performClick();
        Activity contact = form(settings);
        TextView error = contact.findViewById(R.id.contact_error);

        // Each row holds name, email, reason position, message and the expected error, and breaks
        // one field at a time: an empty name, an email with no dot after the at sign, the prompt
        // as reason, and a message of spaces only.
        Object[][] steps = {
                {"", "ada@example.com", 1, "Hello", R.string.contact_error_name},
                {"Ada", "ada@example", 1, "Hello", R.string.contact_error_email},
                {"Ada", "ada@example.com", 0, "Hello", R.string.contact_error_reason},
                {"Ada", "ada@example.com", 1, "  ", R.string.contact_error_message},
        };
        for (Object[] step : steps) {
            fill(contact, (String) step[0], (String) step[1], (Integer) step[2], (String) step[3]);
            contact.findViewById(R.id.contact_submit).performClick();
            assertEquals(contact.getString((Integer) step[4]), error.getText().toString());
            assertTrue(error.isShown());
            assertFalse(contact.isFinishing());
            // A null next started service shows an invalid form queued no send.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        }
        // The same form, once valid, finishes and sends; position 1 arrives as its label.
        fill(contact, "Ada", "ada@example.com", 1, "Hello");
        contact.findViewById(R.id.contact_submit).performClick();
        assertTrue(contact.isFinishing());
        assertEquals("General question", received().get("reasonForContact").getAsString());
    }
}
