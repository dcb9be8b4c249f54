/*
 * Drives the sign-in and registration screens in Robolectric by filling fields and clicking
 * buttons, then checks which activity starts, what dialog or toast appears, and what was saved.
 * Each test first sets up its starting state with the shared helpers: an account posted straight
 * to the web API, a saved session, or a meeting. Replies from the web API arrive on the main
 * looper, so the tests wait with awaitStarted, awaitDialog or await rather than asserting right
 * after a click. The saved account is checked in the LoginActivity preferences and in
 * SettingsDatabase.
 */
package com.welrilia.cimee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;

import com.welrilia.cimee.Database.SettingsDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 3: sign in, register, stay signed in and open a meeting link. */
public class AccountTest extends AppTest {
    /**
     * Holds '&', '#', '+' and a space, which change meaning in a URL or a form body unless
     * escaped. The helper posts escape it with Uri.encode, so a sign-in with it only matches the
     * registered account if the app escapes it the same way.
     */
    private static final String PASSWORD = "p&ss#+ 1";

    @Test
    public void theLauncherOpensSignIn() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolving the launch intent from the package checks that LoginActivity is the app's
        // entry point, not just that it can be built.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertNotNull(login.findViewById(R.id.cirLoginButton));
        // Robolectric clears the preferences between tests, so no account is saved here and the
        // sign-in screen must not forward anywhere.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signInSavesTheAccountAndOpensTheMeetingLink() throws Exception {
        // Registers Ann directly with the web API, with the email and name in the query and the
        // escaped password in the form body, so the sign-in below has an account to find.
        post("https://api.conference.example/register.php?email=ann@mail.example&name=Ann", "password=" + Uri.encode(PASSWORD));
        // A VIEW intent carrying a meeting URL acts as the link the user followed; its full URL
        // must arrive unchanged as the MEETING_ID extra.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vc.example/standup"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
        ((EditText) login.findViewById(R.id.editTextEmail)).setText("ann@mail.example");
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(PASSWORD);
        login.findViewById(R.id.cirLoginButton).performClick();

        Intent main = awaitStarted(login);
        assertEquals(JistiActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("https://vc.example/standup", main.getStringExtra("MEETING_ID"));
        SharedPreferences prefs = login.getSharedPreferences(LoginActivity.MYPREFERENCES, Context.MODE_PRIVATE);
        // The server picks the id, so the test only checks that one was stored; 0 is the default
        // for a missing key.
        assertTrue(prefs.getInt(LoginActivity.uid, 0) > 0);
        assertEquals("Ann", prefs.getString(LoginActivity.Name, null));
        // The settings database gets its own copy of the account; the avatar's value comes from
        // the server, so only its presence is checked.
        SettingsDatabase db = new SettingsDatabase(login);
        db.open();
        assertEquals("ann@mail.example", db.getSetting("KEY_EMAIL"));
        assertEquals("Ann", db.getSetting("KEY_NAME"));
        assertNotNull(db.getSetting("KEY_AVATAR"));
    }

    @Test
    public void signInChecksItsFieldsAndShowsTheServersRefusal() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.editTextEmail);
        EditText password = login.findViewById(R.id.editTextPassword);
        // With both fields empty, only the password gets an error, and the email error appears
        // once a password is typed, so the password is checked first.
        login.findViewById(R.id.cirLoginButton).performClick();
        assertEquals("Set Password", String.valueOf(password.getError()));
        password.setText("wrong");
        login.findViewById(R.id.cirLoginButton).performClick();
        assertEquals("Email Required", String.valueOf(email.getError()));

        email.setText("nobody@mail.example");
        login.findViewById(R.id.cirLoginButton).performClick();
        // The server's refusal comes back asynchronously as an alert dialog titled "Failed!", so
        // the test waits for it before reading the message.
        awaitDialog("Failed!");
        assertEquals("Wrong email or password", String.valueOf(dialogMessage()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerStoresTheUserAndReturnsToSignIn() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.editTextName)).setText("Bob Stone");
        ((EditText) register.findViewById(R.id.editTextEmail)).setText("bob@mail.example");
        ((EditText) register.findViewById(R.id.editTextPassword)).setText(PASSWORD);
        register.findViewById(R.id.btn_register).performClick();

        // Registration ends by returning to the sign-in screen once the web API has replied.
        assertEquals(LoginActivity.class.getName(), awaitStarted(register).getComponent().getClassName());
        // Signs in against the web API directly to prove the full name was stored. The reply is
        // the assertion's message, so a failure shows what the server sent.
        String signIn = post("https://api.conference.example/login.php?email=bob@mail.example", "password=" + Uri.encode(PASSWORD));
        assertTrue(signIn, signIn.contains("\"name\":\"Bob Stone\""));

        // The "log in" link needs no network, so its intent is read at once without waiting.
        register.findViewById(R.id.txt_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerChecksItsFieldsAndRefusesAKnownEmail() throws Exception {
        // Cy already exists before the form is sent, so the registration below must be refused.
        post("https://api.conference.example/register.php?email=cy@mail.example&name=Cy", "password=x");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txt_register).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        // Building RegisterActivity from the intent the sign-in link started also covers the way
        // from one screen to the other.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        EditText name = register.findViewById(R.id.editTextName);
        EditText password = register.findViewById(R.id.editTextPassword);
        EditText email = register.findViewById(R.id.editTextEmail);
        // The errors appear one per click in a fixed order: the name, then the password, then the
        // email.
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("please insert full names", String.valueOf(name.getError()));
        name.setText("Cy");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("Set Password", String.valueOf(password.getError()));
        password.setText("y");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("Email Required", String.valueOf(email.getError()));

        email.setText("cy@mail.example");
        register.findViewById(R.id.btn_register).performClick();
        // The refusal is shown as a toast, not a dialog, and arrives after the server replies.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("already registered"));
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void aSignedInUserFollowsAMeetingLinkIntoTheMeeting() throws Exception {
        // The meeting belongs to another user and is still pending, so a guest following its link
        // lands in the waiting room.
        createMeeting("weekly", "dee@mail.example", "pending");
        signedIn("Eve", "eve@mail.example");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vc.example/weekly"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
        // With a session already saved, the sign-in screen forwards during setup without a network
        // call, so no wait is needed.
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals("https://vc.example/weekly", main.getStringExtra("MEETING_ID"));

        JistiActivity meeting = Robolectric.buildActivity(JistiActivity.class, main).setup().get();
        Intent wait = awaitStarted(meeting);
        assertEquals(ActivityWait.class.getName(), wait.getComponent().getClassName());
        assertEquals("weekly", wait.getStringExtra("MEETING_ID"));
    }
}
