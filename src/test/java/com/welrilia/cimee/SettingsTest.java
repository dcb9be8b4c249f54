/*
 * Covers the settings dialog opened from the main screen: a name change, a profile picture picked
 * from the gallery and uploaded, the live conference view, and SettingsDatabase's own contract.
 * The picture test goes through the full path: permission request, grant, ACTION_PICK, a
 * content-resolver cursor that maps the picked URI to a file path, the image shown, then the
 * upload and the saved avatar URL. A changed name is checked in the local database, in the main
 * screen's preferences and on the web API.
 */
package com.welrilia.cimee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrilia.cimee.Database.SettingsDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/** Jobs 10 to 13: changing the name and the profile picture, the live view, the settings store. */
public class SettingsTest extends AppTest {

    private static JistiActivity settings(String name, String email) {
        JistiActivity main = mainScreen(name, email);
        main.findViewById(R.id.btn_setting).performClick();
        return main;
    }

    @Test
    public void changingTheNameSavesItEverywhere() throws Exception {
        // Registers Ola so that the login.php check at the end returns her stored record.
        post("https://api.conference.example/register.php?email=ola@mail.example&name=Ola", "password=pw");
        JistiActivity main = settings("Ola", "ola@mail.example");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog opens with the saved email filled in.
        assertEquals("ola@mail.example", ((EditText) dialog.findViewById(R.id.edt_email)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edt_name)).setText("Ola Berg");
        dialog.findViewById(R.id.button_savesettings).performClick();
        awaitDialog("Success!");

        SettingsDatabase db = new SettingsDatabase(main);
        db.open();
        // The new name must reach all three places: the local database, the preferences and the
        // web API's record.
        assertEquals("Ola Berg", db.getSetting("KEY_NAME"));
        assertEquals("Ola Berg", main.getSharedPreferences(JistiActivity.MYPREFERENCES, Context.MODE_PRIVATE).getString(JistiActivity.Name, null));
        assertTrue(post("https://api.conference.example/login.php?email=ola@mail.example", "password=pw").contains("\"name\":\"Ola Berg\""));
    }

    @Test
    public void aPickedPictureIsShownAndUploaded() throws Exception {
        JistiActivity main = settings("Pia", "pia@mail.example");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tapping the picture first asks for READ_EXTERNAL_STORAGE; the gallery is opened only
        // after the grant below.
        dialog.findViewById(R.id.profile).performClick();
        // The phone asks for the permission and the user allows it.
        String[] read = {Manifest.permission.READ_EXTERNAL_STORAGE};
        assertArrayEquals(read, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        shadowOf(main.getApplication()).grantPermissions(read);
        // Passing request code 1 with a granted result makes the activity start the pick for a
        // result.
        main.onRequestPermissionsResult(1, read, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The gallery answers with a picture whose file the media store knows.
        File picture = File.createTempFile("picture", ".jpg");
        // A real 4x4 JPEG is written so that decoding it yields a drawable, and its bytes are kept
        // to compare with the uploaded copy.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        byte[] bytes = Files.readAllBytes(picture.toPath());
        Uri picked = Uri.parse("content://gallery/pictures/1");
        RoboCursor cursor = new RoboCursor();
        // The picked content URI resolves through this cursor to the file path in the DATA column,
        // which is how the activity finds the file.
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{picture.getPath()}});
        shadowOf(main.getContentResolver()).setCursor(picked, cursor);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertNotNull(((ImageView) dialog.findViewById(R.id.profile)).getDrawable());

        awaitDialog("Success!");
        // The avatar URL is built from the account's email.
        String avatar = "https://api.vc.example/profile_images/profile_pia@mail.example.jpg";
        SettingsDatabase db = new SettingsDatabase(main);
        db.open();
        assertEquals(avatar, db.getSetting("KEY_AVATAR"));
        try (InputStream served = new URL(avatar).openStream()) {
            // The served file must match the picked one byte for byte, so the upload sends the
            // file unchanged.
            assertArrayEquals(bytes, served.readAllBytes());
        }
    }

    @Test
    public void theLiveViewJoinsItsRoomAndHandsOnItsLifecycle() {
        ActivityController<JitsiLive> live = Robolectric.buildActivity(JitsiLive.class).setup();
        ViewGroup content = live.get().findViewById(android.R.id.content);
        // The first child of the content view shows the room URL the live view joined.
        assertEquals("https://conference.example/test123", ((TextView) content.getChildAt(0)).getText().toString());
        live.pause().stop().destroy();
        // Setup logs a resume, and pause and destroy log one entry each; stop logs nothing, so
        // three entries are expected, in this order.
        assertEquals(Arrays.asList("onHostResume JitsiLive", "onHostPause JitsiLive", "onHostDestroy JitsiLive"),
                ShadowLog.getLogsForTag("JitsiMeetSDK").stream().map(log -> log.msg).collect(Collectors.toList()));
    }

    @Test
    public void theSettingsStoreInsertsUpdatesAndReads() {
        SettingsDatabase db = new SettingsDatabase(RuntimeEnvironment.getApplication());
        // The database must be opened before any read or write.
        assertEquals(SettingsDatabase.DB_OPEN_SUCCESSFUL, db.open());
        assertEquals(1, db.insertOrUpdateSetting("KEY_NAME", "Ann"));
        assertEquals(2, db.insertOrUpdateSetting("KEY_EMAIL", "ann@mail.example"));
        // The first two inserts return 1 and then 2, while writing a key that already exists
        // returns 1, and the newer value replaces the old one.
        assertEquals(1, db.insertOrUpdateSetting("KEY_EMAIL", "ann@work.example"));
        assertEquals("ann@work.example", db.getSetting("KEY_EMAIL"));
        // A key that was never written reads as null.
        assertNull(db.getSetting("KEY_AVATAR"));
        db.close();
    }
}
