package com.welrilia.cimee;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** What the tests share: waiting for the web API stand-in's replies, a signed-in user, a meeting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** Runs the main looper, where the web API's replies arrive, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The next activity that the given one starts, once it has started one. */
    static Intent awaitStarted(Activity activity) throws InterruptedException {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A GET to the web API, to set up what a test starts from. */
    static String get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A POST of a form to the web API, as sign-in and registration send the password. */
    static String post(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Saves the account as a sign-in does. */
    static void signedIn(String name, String email) {
        RuntimeEnvironment.getApplication().getSharedPreferences(LoginActivity.MYPREFERENCES, Context.MODE_PRIVATE)
                .edit().putInt(LoginActivity.uid, 7).putString(LoginActivity.Name, name).putString(LoginActivity.Email, email).commit();
    }

    /** The main screen, opened for a signed-in user as the sign-in screen opens it. */
    static JistiActivity mainScreen(String name, String email) {
        signedIn(name, email);
        return Robolectric.buildActivity(JistiActivity.class, new Intent().putExtra("MEETING_ID", "null")).setup().get();
    }

    /** Creates a meeting on the web API as an admin's app does. */
    static void createMeeting(String meeting, String adminEmail, String state) throws IOException {
        get("https://api.vc.example/meetingcheck.php?meeting=" + meeting + "&subject=x&email=" + adminEmail + "&name=Admin&now=" + state + "&alt=");
    }

    /** Waits until the newest FancyAlertDialog has that title. */
    static void awaitDialog(String title) throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    static CharSequence dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage();
    }
}
