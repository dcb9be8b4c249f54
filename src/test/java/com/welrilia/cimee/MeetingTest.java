/*
 * Drives the main screen: a Firestore announcement, creating a meeting now or later, sharing and
 * starting it, joining by name or link, the waiting room, and the attendance list. Meetings are
 * created on the web API with createMeeting, and live state changes go through the in-memory
 * Firestore document under "all meetings", whose "admin" field carries the state. Each started
 * activity is consumed with getNextStartedActivity, so in a test that starts several, each wait
 * sees only the newest one. The "update/cimee1" document is shared by later main screens, so the
 * announcement test switches it off again.
 */
package com.welrilia.cimee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;

import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** Jobs 4 to 9: the main screen, creating, sharing, starting and joining meetings, the waiting room, attendance. */
public class MeetingTest extends AppTest {

    /**
     * Stores the state in the "admin" field, as the waiting room reads it; in these tests set()
     * notifies listeners before returning, so the screen has already updated when this returns.
     */
    private static void setMeetingDocument(String meeting, String admin) {
        Map<String, Object> data = new HashMap<>();
        data.put("admin", admin);
        FirebaseFirestore.getInstance().collection("all meetings").document(meeting).set(data);
    }

    /**
     * The listener is called at once with the current data, which fills the one-element array
     * before the method returns. The registration is never removed.
     */
    private static Object meetingDocument(String meeting) {
        Object[] admin = new Object[1];
        FirebaseFirestore.getInstance().collection("all meetings").document(meeting)
                .addSnapshotListener((snapshot, e) -> admin[0] = snapshot.getData().get("admin"));
        return admin[0];
    }

    /** Checks that the activity started a conference in the given room, and returns its options. */
    private static Intent assertConference(JistiActivity main, String room) throws InterruptedException {
        // Consumes the started intent, so a later awaitStarted on the same activity sees only the
        // activity started after it.
        Intent conference = awaitStarted(main);
        assertEquals(JitsiMeetActivity.class.getName(), conference.getComponent().getClassName());
        assertEquals(room, conference.getStringExtra("room"));
        return conference;
    }

    /**
     * The dialog comes with a generated meeting name already filled in, which callers read back as
     * the expected room.
     */
    private static Dialog newMeetingDialog(JistiActivity main) {
        main.findViewById(R.id.btn_create).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The field accepts either a bare meeting name or a full meeting link.
     */
    private static void join(JistiActivity main, String meeting) {
        main.findViewById(R.id.btn_join).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_meeting_name)).setText(meeting);
        dialog.findViewById(R.id.buttonok).performClick();
    }

    @Test
    public void theMainScreenShowsTheNameAndTheAnnouncement() throws Exception {
        Map<String, Object> update = new HashMap<>();
        update.put("status", "on");
        update.put("heading", "New release");
        update.put("content", "Meetings now hold 100 people");
        // With status "on", the main screen shows the heading as the dialog title and the content
        // as its message.
        FirebaseFirestore.getInstance().collection("update").document("cimee1").set(update);
        JistiActivity main = mainScreen("Ann", "ann@mail.example");
        assertEquals("Ann", ((TextView) main.findViewById(R.id.uname)).getText().toString());
        awaitDialog("New release");
        assertEquals("Meetings now hold 100 people", String.valueOf(dialogMessage()));
        // Off again, so that the other tests' main screens show no announcement.
        update.put("status", "off");
        FirebaseFirestore.getInstance().collection("update").document("cimee1").set(update);
    }

    @Test
    public void createNowStartsTheConference() throws Exception {
        JistiActivity main = mainScreen("Ann", "ann@mail.example");
        Dialog dialog = newMeetingDialog(main);
        // The room must equal the generated name, left unedited.
        String name = ((EditText) dialog.findViewById(R.id.txt_meeting_name)).getText().toString();
        ((EditText) dialog.findViewById(R.id.edt_meeting_subject)).setText("Budget");
        dialog.findViewById(R.id.buttonok).performClick();
        Intent conference = assertConference(main, name);
        assertEquals("Budget", conference.getStringExtra("subject"));
        // The display name comes from the saved account, here "Ann".
        assertEquals("Ann", conference.getBundleExtra("userInfo").getString("displayName"));
    }

    @Test
    public void createRefusesAMeetingThatExists() throws Exception {
        JistiActivity main = mainScreen("Ann", "ann@mail.example");
        Dialog dialog = newMeetingDialog(main);
        String name = ((EditText) dialog.findViewById(R.id.txt_meeting_name)).getText().toString();
        // Registers the generated name on the web API under another admin just before confirming,
        // so creation hits an existing meeting.
        createMeeting(name, "bo@mail.example", "active");
        dialog.findViewById(R.id.buttonok).performClick();
        awaitDialog("Sorry!");
        // Only peeks, so the check leaves the queue of started activities untouched.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void createLaterThenShareAndStart() throws Exception {
        JistiActivity main = mainScreen("Ann", "ann@mail.example");
        Dialog dialog = newMeetingDialog(main);
        String name = ((EditText) dialog.findViewById(R.id.txt_meeting_name)).getText().toString();
        // Escaped, the subject's '&' and '#' leave the admin's email to the web API, which knows her as the admin.
        ((EditText) dialog.findViewById(R.id.edt_meeting_subject)).setText("Q&A #1");
        // "Later" creates the meeting without starting it. The name is saved under mymeeting, a
        // share and start row appears, and the Firestore state reads "pending".
        dialog.findViewById(R.id.button_later).performClick();
        awaitDialog("Created !");
        assertEquals(name, main.getSharedPreferences(JistiActivity.MYPREFERENCES, Context.MODE_PRIVATE).getString(JistiActivity.mymeeting, null));
        assertEquals("Meeting: https://vc.example/" + name, ((TextView) main.findViewById(R.id.txt_meeting_nofif)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lin_buttons).getVisibility());
        assertEquals("pending", meetingDocument(name));

        main.findViewById(R.id.btn_share).performClick();
        // Share goes through a chooser, and the intent it wraps carries the invitation text.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me for this meeting : https://vc.example/" + name, share.getStringExtra(Intent.EXTRA_TEXT));

        // Starting the saved meeting opens the conference and sets its Firestore state to
        // "active".
        main.findViewById(R.id.btn_start).performClick();
        assertConference(main, name);
        assertEquals("active", meetingDocument(name));
    }

    @Test
    public void joinFollowsTheMeetingsState() throws Exception {
        // One meeting per state, all owned by another user, so every join below acts as a guest.
        for (String state : new String[]{"active", "closed", "pending"}) {
            createMeeting("join-" + state, "bo@mail.example", state);
        }
        JistiActivity main = mainScreen("Cy", "cy@mail.example");
        // From a full link only the last path segment becomes the room.
        join(main, "https://vc.example/join-active");
        assertConference(main, "join-active");

        join(main, "join-closed");
        awaitDialog("Closed!");

        // A pending meeting sends the guest to the waiting room with the bare name as MEETING_ID.
        join(main, "join-pending");
        Intent wait = awaitStarted(main);
        assertEquals(ActivityWait.class.getName(), wait.getComponent().getClassName());
        assertEquals("join-pending", wait.getStringExtra("MEETING_ID"));

        // An unknown name gets the "Sorry!" dialog, whose message names the meeting.
        join(main, "join-none");
        awaitDialog("Sorry!");
        assertTrue(String.valueOf(dialogMessage()).startsWith("There is no meeting by the name join-none"));
    }

    @Test
    public void theWaitingRoomOpensWhenTheAdminStarts() throws Exception {
        createMeeting("review", "bo@mail.example", "pending");
        signedIn("Cy", "cy@mail.example");
        ActivityWait wait = Robolectric.buildActivity(ActivityWait.class, new Intent().putExtra("MEETING_ID", "review")).setup().get();
        // While the meeting is pending, the join button is hidden.
        assertEquals(View.GONE, wait.findViewById(R.id.btn_start).getVisibility());

        get("https://api.vc.example/attend.php?meeting=review&email=bo@mail.example&name=Bo");
        setMeetingDocument("review", "active");
        // No wait is needed: the Firestore change reaches the waiting room inside set().
        assertEquals(View.VISIBLE, wait.findViewById(R.id.btn_start).getVisibility());
        assertEquals("Meeting now going on. Join ...", ((TextView) wait.findViewById(R.id.txt_wait)).getText().toString());
        wait.findViewById(R.id.btn_start).performClick();
        Intent conference = awaitStarted(wait);
        assertEquals("review", conference.getStringExtra("room"));

        // Ending leaves the waiting room for the main screen. Building that screen from the intent
        // checks that it starts without throwing.
        wait.findViewById(R.id.btn_end).performClick();
        Intent main = shadowOf(wait).getNextStartedActivity();
        assertEquals(JistiActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(JistiActivity.class, main).setup();
    }

    @Test
    public void theAttendanceListShowsWhoJoined() throws Exception {
        // Lia owns "retro", and only Max is recorded as having attended.
        createMeeting("retro", "lia@mail.example", "active");
        get("https://api.vc.example/attend.php?meeting=retro&email=max@mail.example&name=Max%20Moe");
        JistiActivity main = mainScreen("Lia", "lia@mail.example");
        main.findViewById(R.id.btn_list).performClick();
        // The list dialog appears only after the web API replies, so the wait also requires the
        // dialog to have its list view.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Only Max is listed, not the admin, and his name appears with the escaped space decoded.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Max Moe", list.getAdapter().getItem(0));

        // After switching the saved account to Nia, who has no meeting on the web API, the same
        // button shows "No Stats!" instead of a list.
        signedIn("Nia", "nia@mail.example");
        main.findViewById(R.id.btn_list).performClick();
        awaitDialog("No Stats!");
    }
}
