/*
 * Holds a user on a waiting screen for one meeting until it can be joined. onCreate reads the
 * MEETING_ID extra, sets default Jitsi options and watches that meeting's Firestore document. When
 * the document's admin field reads "active", the join and leave buttons and a notice appear. Join
 * asks the waiting endpoint whether this email may enter, and only a status of 1 leads to
 * start_jitsi, which launches the conference room named by the meeting ID. onDestroy releases the
 * Firestore listener and the Volley queue that onCreate and check_attendance set up.
 */
package com.welrilia.cimee;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welrilia.cimee.Database.SettingsDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.jitsi.meet.sdk.JitsiMeet;
import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.jitsi.meet.sdk.JitsiMeetUserInfo;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWait extends AppCompatActivity {
    /**
     * Picked once when the class loads: Math.random() lies in [0, 1), so the product lies in [0,
     * 32767), and the cast truncates it to a code from 0 to 32766.
     */
    private static final int OVERLAY_PERMISSION_REQUEST_CODE = (int) (Math.random() * Short.MAX_VALUE);
    SettingsDatabase db;
    SharedPreferences prefs;
    /**
     * Same preference file name and keys that LoginActivity writes after a successful login, so
     * the name and email read here come from that step.
     */
    public static final String MYPREFERENCES = "account" ;
    public static final String Name = "name";
    public static final String Email = "email";
    Button btn_start,btn_end;
    TextView txt_notice;
    private ProgressBar progressBar;
    /**
     * Created lazily by check_attendance on the first join tap and reused by later taps; it stays
     * null until then, which onDestroy checks for.
     */
    private RequestQueue mRequestQueue;
    private StringRequest mStringRequest;
    /**
     * Registration returned by addSnapshotListener in onCreate; onDestroy removes it so the
     * snapshot callback stops touching this activity's views.
     */
    private ListenerRegistration meetingListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait);

        prefs = getSharedPreferences(MYPREFERENCES, Context.MODE_PRIVATE);
        db = new SettingsDatabase(this);

        progressBar = findViewById(R.id.pgbar_wait);
        // Hidden until a request is in flight; both buttons also start hidden, so nothing can be
        // tapped before the meeting document reports the admin as active.
        progressBar.setVisibility(View.GONE);
        btn_start = findViewById(R.id.btn_start);
        btn_end = findViewById(R.id.btn_end);
        btn_start.setVisibility(View.GONE);
        btn_end.setVisibility(View.GONE);
        txt_notice = findViewById(R.id.txt_wait);
        // The same value serves as the Firestore document ID, the meeting parameter sent to the
        // waiting endpoint and the room name passed to start_jitsi.
        String meetingID = getIntent().getStringExtra("MEETING_ID");

        // Email and name are read from the preferences at tap time, so values saved after onCreate
        // are still picked up.
        btn_start.setOnClickListener(v-> {
            check_attendance(meetingID,prefs.getString("email", null),prefs.getString("name", null));
        });
        btn_end.setOnClickListener(v-> {
            // Leaves the waiting screen for JistiActivity; finish removes this activity so back
            // does not return here.
            Intent intent = new Intent(ActivityWait.this, JistiActivity.class);
            startActivity(intent);
            finish();
        });



        URL serverURL;
        try {
            serverURL = new URL("https://conference.example");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new RuntimeException("Invalid server URL!");
        }
        // Set as process-wide defaults for later Jitsi launches; start_jitsi passes its own server
        // and sets audio-only to false in the options it launches with.
        JitsiMeetConferenceOptions defaultOptions
                = new JitsiMeetConferenceOptions.Builder()
                .setServerURL(serverURL)
                .setWelcomePageEnabled(false)
                .setAudioOnly(true)
                .build();
        JitsiMeet.setDefaultConferenceOptions(defaultOptions);

        final FirebaseFirestore firedb = FirebaseFirestore.getInstance();
        DocumentReference docRef = firedb.collection("all meetings").document(meetingID);
        // Fires once with the current document and again on every change, delivering either a
        // snapshot or an error.
        meetingListener = docRef.addSnapshotListener(new EventListener<DocumentSnapshot>(){

            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot,
                                @Nullable FirebaseFirestoreException e) {
                // On a listener error the message is logged and that event is dropped; the buttons
                // keep whatever visibility they had.
                if (e != null) {
                    Log.d("ERROR", e.getMessage());
                    return;
                }

                if (snapshot != null && snapshot.exists()) {

                    String admin = snapshot.getData().get("admin").toString();
                    // Only the exact value "active" changes the screen, and nothing here hides the
                    // buttons again if the field later changes.
                    if(admin.equals("active")){
                        Log.e("json",admin);
                        btn_start.setVisibility(View.VISIBLE);
                        btn_end.setVisibility(View.VISIBLE);
                        txt_notice.setText("Meeting now going on. Join ...");
                    }
                }
            }
        });

    }


    /**
     * Builds a full set of options for one launch: the room is meetingName, the user joins with
     * microphone and camera muted, and the display name and email come from the "account"
     * preferences, which may be null if no login stored them.
     */
    public void start_jitsi(String meetingName){

        URL serverURL;
        try {
            serverURL = new URL("https://conference.example");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new RuntimeException("Invalid server URL!");
        }
        URL avatarURL;
        try {
            avatarURL = new URL("https://c7.uihere.com/files/348/800/890/computer-icons-avatar-user-login-avatar.jpg");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new RuntimeException("Invalid server URL!");
        }
        JitsiMeetUserInfo userInfo = new JitsiMeetUserInfo();
        userInfo.setEmail(prefs.getString("email", null));
        userInfo.setDisplayName(prefs.getString("name", null));
        userInfo.setAvatar(avatarURL);

        JitsiMeetConferenceOptions options = new JitsiMeetConferenceOptions.Builder()
                .setServerURL(serverURL)
                .setRoom(meetingName)
                .setAudioMuted(true)
                .setVideoMuted(true)
                .setAudioOnly(false)
                .setWelcomePageEnabled(false)
                .setUserInfo(userInfo)
                .build();

        // Starts the SDK's own activity on top of this one; this screen stays in the back stack
        // beneath it.
        JitsiMeetActivity.launch(this, options);

    }

    /**
     * Asks the waiting endpoint whether email may enter meetingID. The progress bar shows until a
     * reply, a parse error or a network error arrives, and each of those paths hides it again.
     */
    public void check_attendance(String meetingID, String email, String fullNames) {
        // Uri.encode escapes the values, so an ID such as "a&b" stays one parameter instead of
        // splitting the query.
        String Url = "https://api.conference.example/waiting.php?meeting="+Uri.encode(meetingID)+"&email="+Uri.encode(email);
        progressBar.setVisibility(View.VISIBLE);
        URI urilink = null;
        try {
            // After Uri.encode no literal spaces remain in the values, so this replace only
            // affects the fixed part of the address.
            urilink = new URI(Url.replace(" ", "%20"));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(ActivityWait.this);
        mStringRequest = new StringRequest(Request.Method.GET, String.valueOf(urilink),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e("json",response);
                            // A missing or non-integer status throws JSONException, which lands in
                            // the catch below with the progress bar hidden and no message shown.
                            int status = jsonObject.getInt("status");
                            // Only 1 admits the user; any other number, for example 0, shows the
                            // not-started toast and keeps the user waiting.
                            if (status == 1) {
                                progressBar.setVisibility(View.GONE);
                                start_jitsi(meetingID);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(ActivityWait.this, "The meeting has not started yet", Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", "Error :" + error.toString());
                progressBar.setVisibility(View.GONE);
                Toast.makeText(ActivityWait.this, "Could not reach the server, please try again", Toast.LENGTH_SHORT).show();

            }
        });

        mRequestQueue.add(mStringRequest);
    }


    /**
     * Handles only results carrying the overlay request code, and only when the device and target
     * SDK are API 23 or above. There, a missing overlay grant ends with a RuntimeException; every
     * other result goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == OVERLAY_PERMISSION_REQUEST_CODE && canRequestOverlayPermission()) {
            if (!Settings.canDrawOverlays(this)) {
                // SYSTEM_ALERT_WINDOW permission not granted
                throw new RuntimeException("Overlay permission is required when running in Debug mode.");
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onDestroy() {
        // Removing the listener first stops snapshots from arriving after the views are gone;
        // stopping the queue halts its dispatch threads.
        meetingListener.remove();
        if (mRequestQueue != null) mRequestQueue.stop();
        super.onDestroy();
    }


    /**
     * True only when both the running system and the app's target SDK are Android 6.0 (API 23, M)
     * or newer, the level at which Settings.canDrawOverlays can be queried.
     */
    private boolean canRequestOverlayPermission() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M);
    }

    /**
     * Reports whether WRITE_EXTERNAL_STORAGE is currently granted, checked against the application
     * context.
     */
    private boolean checkIfAlreadyhavePermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        return (result == PackageManager.PERMISSION_GRANTED);
    }

}
