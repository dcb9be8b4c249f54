/*
 * Main screen of a video-meeting app: it lets the user whose name and email sit in
 * SharedPreferences create, join, share and list meetings, and edit their profile. Meeting state
 * is checked against PHP endpoints over HTTP and mirrored in Firestore. The create and join flows
 * go through check_if_exist or check_attendance. Their Volley callbacks decide whether to launch
 * the Jitsi conference through start_jitsi, show a dialog, or open the waiting screen. A Firestore
 * snapshot listener shows announcement dialogs, and onDestroy removes that listener, stops the
 * request queue and closes the settings database opened in onCreate.
 */
package com.welrilia.cimee;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.welrilia.cimee.Database.SettingsDatabase;
import com.geniusforapp.fancydialog.FancyAlertDialog;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mikhaellopez.circularimageview.CircularImageView;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jitsi.meet.sdk.JitsiMeet;
import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.jitsi.meet.sdk.JitsiMeetUserInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JistiActivity extends AppCompatActivity {
    /**
     * Request code compared in onActivityResult for the overlay-permission screen; Math.random()
     * times Short.MAX_VALUE, cast to int, gives a value from 0 to 32766, fixed once per process
     * when the class loads.
     */
    private static final int OVERLAY_PERMISSION_REQUEST_CODE
            = (int) ( Math.random() * Short.MAX_VALUE);
    /**
     * Created lazily by the first of check_if_exist, check_attendance, list or post_setting, then
     * shared by all four; stopped in onDestroy.
     */
    private RequestQueue mRequestQueue;
    /**
     * Holds only the most recently built request; each network method overwrites it just before
     * adding it to the queue.
     */
    private StringRequest mStringRequest;
    Button btn_start, btn_create, btn_join, btn_list, btn_settings, btn_share, btn_copy, btn_end;
    EditText edt_roomname;
    TextView meeting_info;
    LinearLayout lin_btn;
    /**
     * Written by the join dialog with the typed meeting name after any link prefix is stripped.
     */
    String mtng_name;
    private ProgressBar progressBar;
    ListView listView;
    ArrayAdapter<String> adapter;
    /**
     * Activity request code for the gallery picker; onActivityResult matches it to route the
     * picked image to the upload.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    /**
     * Set from the MediaStore DATA column in onActivityResult, then read by postImage for both the
     * file and the local_path query parameter.
     */
    String picturePath;
    /**
     * Assigned only when the settings dialog is built, so onActivityResult can draw the picked
     * image into it only after settings() has run.
     */
    CircularImageView prof_img;
    /**
     * Avatar link read from the settings database in onCreate and passed to Glide and to the Jitsi
     * user info; it must parse as a URL or start_jitsi throws.
     */
    String avatar_link;
    TextView uname;
    SettingsDatabase db;
    /**
     * Name of the private SharedPreferences file holding the user's name, email and own scheduled
     * meeting.
     */
    public static final String MYPREFERENCES = "account";
    public static final String Name = "name";
    public static final String Email = "email";
    /**
     * Preference key for the meeting saved with the "later" button; read by the start and share
     * buttons.
     */
    public static final String  mymeeting = "mymeeting";
    SharedPreferences prefs  ;
    FirebaseFirestore firedb;
    /**
     * Registration of the announcement listener added at the end of onCreate; onDestroy calls
     * remove() on it.
     */
    ListenerRegistration updateListener;
    /**
     * Firestore collection where firestore_add writes one document per meeting name.
     */
    public static final String collection = "all meetings";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jitsi);
        // Preferences and the database are opened first because the avatar check and the name
        // label below both read from them.
        prefs = getSharedPreferences(MYPREFERENCES, Context.MODE_PRIVATE);
        db = new SettingsDatabase(this);
        db.open();
        firedb = FirebaseFirestore.getInstance() ;
        // Falls back to a default image link when no avatar is stored and saves it, so later reads
        // of KEY_AVATAR find a value.
        avatar_link  =db.getSetting("KEY_AVATAR");
        if( avatar_link==null || avatar_link.isEmpty()){
            avatar_link = "https://c7.uihere.com/files/348/800/890/computer-icons-avatar-user-login-avatar.jpg";
            db.insertOrUpdateSetting("KEY_AVATAR",avatar_link);
        }
        uname = findViewById(R.id.uname);
        // Shows the saved display name; if no name was ever stored, getString returns null and the
        // label is empty.
        uname.setText(prefs.getString(Name, null));
        edt_roomname = findViewById(R.id.editroom);
        btn_start = findViewById(R.id.btn_start);
        btn_create = findViewById(R.id.btn_create);
        btn_join = findViewById(R.id.btn_join);
        btn_list = findViewById(R.id.btn_list);
        btn_settings = findViewById(R.id.btn_setting);
        meeting_info=findViewById(R.id.txt_meeting_nofif);
        btn_share = findViewById(R.id.btn_share);
        btn_end= findViewById(R.id.btn_end);
        lin_btn = findViewById(R.id.lin_buttons);
        progressBar = findViewById(R.id.pgbar);
        // The spinner stays hidden until a network call starts; every request path sets it back to
        // GONE in its success and error branches.
        progressBar.setVisibility(View.GONE);
        URL serverURL;
        try {
            // A fixed literal, so the MalformedURLException branch only guards against a bad edit
            // to this string.
            serverURL = new URL("https://vc.example");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new RuntimeException("Invalid server URL!");
        }
        // App-wide defaults for any Jitsi launch: this server, no welcome page, audio only;
        // start_jitsi passes its own options, which turn audio-only off for each real meeting.
        JitsiMeetConferenceOptions defaultOptions= new JitsiMeetConferenceOptions.Builder()
                .setServerURL(serverURL)
                .setWelcomePageEnabled(false)
                .setAudioOnly(true)
                .build();
        JitsiMeet.setDefaultConferenceOptions(defaultOptions);
        // A MEETING_ID extra lets another screen or link hand a meeting to this activity; the
        // attendance check then runs at once.
        String mtng =getIntent().getStringExtra("MEETING_ID");
        // Skips the check when the extra is absent or its text contains "null".
        if (mtng != null && !mtng.contains("null")){
            // strip the meeting link prefix, leaving the meeting name
            check_attendance(mtng.substring(19), prefs.getString(Email, null), prefs.getString(Name, null));
        }
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejoins the meeting saved with "later"; if none was saved, the key reads as null
                // and the request is sent with Uri.encode of null.
                check_attendance(prefs.getString(mymeeting, null), prefs.getString(Email, null), prefs.getString(Name, null));
            }
        });
        btn_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               new_meeting_dialog();
            }
        });
        btn_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                join_meeting_dialog();
            }
        });
        btn_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              list(prefs.getString(Email,null));
            }
        });
        btn_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              settings();
            }
        });
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // Built before the null check, so the string may end in "null", but it is only
                // sent when a meeting is stored.
                String mymeeting_new = "https://vc.example/"+prefs.getString(mymeeting, null);
                // With no saved meeting the button does nothing.
                if(prefs.getString(mymeeting, null) != null) {
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "share meeting");
                    intent.putExtra(Intent.EXTRA_TEXT, "Join me for this meeting : " + mymeeting_new);
                    startActivity(Intent.createChooser(intent, "share using"));
                }

            }
        });
        // Listens to a single fixed announcement document; Firestore calls onEvent with the
        // current data at once and again on every change while the activity lives.
        final DocumentReference docRef = FirebaseFirestore.getInstance().collection("update").document("cimee1");
        updateListener = docRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                // On a listener error the message is only logged and no dialog is shown.
                if (e != null) {
                    Log.d("ERROR", e.getMessage());
                    return;}
                if (snapshot != null && snapshot.exists()) {
                   // The document must hold status, heading and content fields, since each is
                   // converted with toString() straight from the data map.
                   String status =  snapshot.getData().get("status").toString() ;
                    String heading =  snapshot.getData().get("heading").toString();
                    String content =  snapshot.getData().get("content").toString() ;
                    // Only the exact value "on" shows the announcement; any other status leaves
                    // the screen unchanged.
                    if(status.equals("on"))
                    {
                        new FancyAlertDialog.Builder(JistiActivity.this)
                                .setTextTitle(heading)
                                .setTextSubTitle(content)
                                .setNegativeColor(R.color.colorPrimary)
                                .setNegativeButtonText("close")
                                .setOnNegativeClicked((view, dialog) -> dialog.dismiss())
                                .build()
                                .show();
                    }}}
        }); }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Overlay check only applies on API 23+ with a target SDK of 23+, where
        // Settings.canDrawOverlays exists.
        if (requestCode == OVERLAY_PERMISSION_REQUEST_CODE && canRequestOverlayPermission()) {
            if (!Settings.canDrawOverlays(this)) {
                // If the user returns from the overlay screen without granting it, the activity
                // fails hard.
                throw new RuntimeException(
                        "Overlay permission is required when running in Debug mode.");
            }
            return;
        }
        else if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
                && data != null) { Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            // Resolves the content URI from the picker into a file path through the legacy DATA
            // column, which postImage needs to open the file.
            Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
            // Reads the first row only; the picker returns a single image.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            picturePath = cursor.getString(columnIndex);
            cursor.close();
            // Shows the chosen picture at once from the local file, before the upload finishes.
            prof_img.setImageBitmap(BitmapFactory.decodeFile(picturePath));
            Log.e("picture path--->",picturePath);
            // Uploads the picked image; the stored avatar link only changes if the server answers
            // 200.
            postImage(picturePath);}
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * True on API 23 or newer when the app also targets 23 or newer, the case where overlay
     * permission is granted at runtime.
     */
    private boolean canRequestOverlayPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M;
    }
    /**
     * Launches the Jitsi conference for the given room on the fixed server, with the user's email,
     * name and avatar taken from preferences and avatar_link.
     */
    public void start_jitsi(String meetingname, String subject){
        URL serverURL;
        try {
            serverURL = new URL("https://vc.example");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new RuntimeException("Invalid server URL!");
        }

        URL avatarURL;
        try {
            // A stored avatar that is not a valid URL makes this throw, ending the launch with a
            // RuntimeException.
            avatarURL = new URL(avatar_link);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new RuntimeException("Invalid server URL!");
        }
        JitsiMeetUserInfo userInfo = new JitsiMeetUserInfo();
        userInfo.setEmail(prefs.getString(Email, null));
        userInfo.setDisplayName(prefs.getString(Name, null));

        userInfo.setAvatar(avatarURL);
        // Overrides the audio-only default from onCreate: the user joins with audio and video
        // muted but able to turn video on. Live streaming, captions and recording are switched off
        // and tile view is on.
        JitsiMeetConferenceOptions options = new JitsiMeetConferenceOptions.Builder()
                .setServerURL(serverURL)
                .setRoom(meetingname)
                .setAudioMuted(true)
                .setVideoMuted(true)
                .setAudioOnly(false)
                .setWelcomePageEnabled(false)
                .setUserInfo(userInfo)
                .setSubject(subject)
                .setFeatureFlag("live-streaming.enabled", false)
                .setFeatureFlag("close-captions.enabled", false)
                .setFeatureFlag("recording.enabled", false)
                .setFeatureFlag("tile-view.enabled", true)
                .build();
        // Opens the SDK's own conference activity; this screen stays underneath and resumes when
        // the call ends.
        JitsiMeetActivity.launch(this, options);
    }
    /**
     * Shows the new-meeting dialog with a generated, read-only meeting name; OK starts the meeting
     * now ("active"), Later schedules it ("pending"), and both go through check_if_exist.
     */
    private void new_meeting_dialog(){
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_new, viewGroup, false);
        final AlertDialog.Builder dialoge = new AlertDialog.Builder(this);
        dialoge.setView(content);
        Button buttonok = content.findViewById(R.id.buttonok);
        Button buttonlater = content.findViewById(R.id.button_later);
        Button buttoncancel = content.findViewById(R.id.buttoncancel);
        final EditText name = content.findViewById(R.id.txt_meeting_name);
        final EditText alt_admin = content.findViewById(R.id.edt_alt_admin);
        name.setEnabled(false);
        // Name is the first 10 hex digits of a random UUID with dashes removed; for
        // "3f2a9c1e-7b4d-..." that gives "3f2a9c1e7b".
        name.setText(UUID.randomUUID().toString().replaceAll("-", "").toLowerCase().substring(0, 10));
        final EditText subject = content.findViewById(R.id.edt_meeting_subject);
        final AlertDialog dialog = dialoge.create();
        dialog.show();
        buttonok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mtng_name = name.getText().toString();
                String email_user = prefs.getString(Email, null);
                String name_user = prefs.getString(Name, null);
                // The dialog closes straight away; the outcome appears later from the HTTP
                // callback.
                check_if_exist(mtng_name, subject.getText().toString(), email_user, name_user,"active", alt_admin.getText().toString());
                dialog.dismiss();
            }
        });
        buttonlater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mtng_name = name.getText().toString();
                String email_user = prefs.getString(Email, null);
                String name_user = prefs.getString(Name, null);
                check_if_exist(mtng_name, subject.getText().toString(), email_user, name_user, "pending", alt_admin.getText().toString());
                dialog.dismiss();
            }
        });
        buttoncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Asks the server whether the meeting name is already active, then starts it (now "active") or
     * saves and announces it (now "pending").
     */
    private void check_if_exist(String mtng, String subject, String email,String name, String now, String alt ){
        // Meeting name and the now flag go in unencoded; the generated name is hex and now is one
        // of two literals, so neither needs escaping.
        String url = "https://api.vc.example/meetingcheck.php?meeting="+mtng+"&subject="+Uri.encode(subject)+"&email="+Uri.encode(email)+"&name="+Uri.encode(name)+"&now="+now+"&alt="+Uri.encode(alt);
        Log.e("xxx",url);
        progressBar.setVisibility(View.VISIBLE);
        URI uri = null;
        try {
            // Spaces left in the string are replaced with %20 before parsing, so they cannot break
            // the URI.
            uri = new URI(url.replace(" ", "%20"));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(this);
        mStringRequest = new StringRequest(Request.Method.GET, String.valueOf(uri),
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A reply without integer status or string response throws
                            // JSONException, which is only logged, leaving the spinner showing.
                            int status = obj.getInt("status");
                            String code = obj.getString("response");
                            // Status 1 means the name is already taken by an active meeting, so
                            // creation stops with an explanatory dialog.
                            if(status ==1){
                                progressBar.setVisibility(View.GONE);
                                Log.e("resp",code);
                                new FancyAlertDialog.Builder(JistiActivity.this)
                                        .setTextTitle("Sorry!")
                                        .setTextSubTitle("This Meeting is active")
                                        .setBody("If you are part of this meeting, request password from Admin to join. Or create a new meeting")
                                        .setNegativeColor(R.color.colorPrimary)
                                        .setNegativeButtonText("understood")
                                        .setOnNegativeClicked((view, dialog) -> dialog.dismiss())
                                        .build()
                                        .show();

                            }
                            else{
                                Log.e("resp",code);
                                progressBar.setVisibility(View.GONE);
                                // The name is free: for "active" the creator joins at once with
                                // the typed subject.
                                if(now.equals("active")) {
                                    start_jitsi(mtng, subject);
                                }
                                else{
                                    // commit() writes synchronously so the start and share buttons
                                    // see the new meeting immediately.
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString(mymeeting, mtng);
                                    editor.commit();
                                    meeting_info.setVisibility(View.VISIBLE);
                                    lin_btn.setVisibility(View.VISIBLE);
                                    meeting_info.setText("Meeting: https://vc.example/"+mtng);
                                    // Marks the meeting pending in Firestore under its name;
                                    // check_attendance later sets it to active when the admin
                                    // joins.
                                    firestore_add(mtng,"pending", "pending");
                                    new FancyAlertDialog.Builder(JistiActivity.this)
                                            .setTextTitle("Created !")
                                            .setTextSubTitle("This Meeting will not start until you join it. Thank you")
                                            .setNegativeColor(R.color.colorPrimary)
                                            .setNegativeButtonText("close")
                                            .setOnNegativeClicked((view, dialog) -> dialog.dismiss())
                                            .build()
                                            .show();
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any network or HTTP error the spinner is hidden and a toast asks the user to
                // retry; nothing is saved.
                Log.e("TAG", "Error :" + error.toString());
                progressBar.setVisibility(View.GONE);
                Toast.makeText(JistiActivity.this, "Could not reach the server, please try again", Toast.LENGTH_SHORT).show();

            }
        });

        mRequestQueue.add(mStringRequest);
    }
    /**
     * Shows the join dialog; the entered name, or a pasted link, is checked with check_attendance.
     */
    public void join_meeting_dialog(){
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_join, viewGroup, false);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(content);
        Button buttonok = content.findViewById(R.id.buttonok);
        Button buttoncancel = content.findViewById(R.id.buttoncancel);
        final EditText meeting_text = content.findViewById(R.id.txt_meeting_name);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
        buttonok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mtng_name = meeting_text.getText().toString();
                // a pasted meeting link: strip the prefix, leaving the meeting name
                if(mtng_name.startsWith("ht")){
                    mtng_name = mtng_name.substring(19);
                }
                String email_user = prefs.getString(Email, null);
                String name_user = prefs.getString(Name, null);
                check_attendance(mtng_name,email_user,name_user);
                alertDialog.dismiss();
            }
        });

        buttoncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
    /**
     * Asks the server whether the user may attend the meeting and routes the result: the admin
     * joins and activates it, others join, see a closed notice, or wait.
     */
    public void check_attendance(String mtng, String email,String name ){
        String url = "https://api.vc.example/attend.php?meeting="+Uri.encode(mtng)+"&email="+Uri.encode(email)+"&name="+Uri.encode(name);
        progressBar.setVisibility(View.VISIBLE);
        URI uri = null;
        try {
            uri = new URI(url.replace(" ", "%20"));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(this);
        mStringRequest = new StringRequest(Request.Method.GET, String.valueOf(uri),
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Reply needs integer status and string response and admin fields; a
                            // missing one throws and is only logged.
                            JSONObject obj = new JSONObject(response);
                            Log.e("json", response);
                            int status = obj.getInt("status");
                            String code = obj.getString("response");
                            String admin = obj.getString("admin");
                            // Status 1 means the meeting exists; anything else means no meeting
                            // has that name.
                            if(status ==1){
                                progressBar.setVisibility(View.GONE);
                                // Admin "1" means this user owns the meeting, so joining it flips
                                // the Firestore record to active before the conference starts.
                                if (admin.equals("1")){
                                    firestore_add(mtng,"active", "active");
                                    start_jitsi(mtng,"");
                                }
                                else{
                                    // Matching uses contains, so any response text holding
                                    // "active" lets a non-admin join at once.
                                    if (code.contains( "active")) {
                                        start_jitsi(mtng,"");
                                    }
                                    else if (code.contains("closed") ){new FancyAlertDialog.Builder(JistiActivity.this)
                                            .setTextTitle("Closed!")
                                            .setTextSubTitle("This meeting is closed.")
                                            .setNegativeColor(R.color.colorPrimary)
                                            .setNegativeButtonText("understood")
                                            .setOnNegativeClicked((view, dialog) -> dialog.dismiss())
                                            .build()
                                            .show();

                                    }
                                    else{
                                        // Neither active nor closed, for example still pending:
                                        // the user goes to the waiting screen with the meeting
                                        // name.
                                        Intent intent = new Intent(JistiActivity.this, ActivityWait.class);
                                        intent.putExtra("MEETING_ID", mtng);
                                        startActivity(intent);
                                    }
                                }

                            }
                            else{
                                progressBar.setVisibility(View.GONE);
                                new FancyAlertDialog.Builder(JistiActivity.this)
                                        .setTextTitle("Sorry!")
                                        .setTextSubTitle("There is no meeting by the name "  + mtng+ ". Please verify the name Or create a new meeting")
                                        .setNegativeColor(R.color.colorPrimary)
                                        .setNegativeButtonText("understood")
                                        .setOnNegativeClicked((view, dialog) -> dialog.dismiss())
                                        .build()
                                        .show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", "Error :" + error.toString());
                progressBar.setVisibility(View.GONE);
                Toast.makeText(JistiActivity.this, "Could not reach the server, please try again", Toast.LENGTH_SHORT).show();
            }
        });
        mRequestQueue.add(mStringRequest);
    }

    /**
     * Fetches the attendance list for meetings this email administers and shows each attendee name
     * in a list dialog.
     */
    public void list(String email) {
        String url = "https://api.vc.example/getlist.php?email="+ Uri.encode(email);
        progressBar.setVisibility(View.VISIBLE);
        URI uri = null;
        try {
            uri = new URI(url.replace(" ", "%20"));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(this);
        mStringRequest = new StringRequest(Request.Method.GET, String.valueOf(uri),
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("json", response);
                            progressBar.setVisibility(View.GONE);
                            // The raw text is searched before parsing: without "attend_name" the
                            // user administers no meeting, so no JSON is parsed.
                            if (!response.contains("attend_name")) {
                                Log.e("json", "empty");
                                new FancyAlertDialog.Builder(JistiActivity.this)
                                        .setTextTitle("No Stats!")
                                        .setTextSubTitle("You are not an admin of any meeting")
                                        .setNegativeColor(R.color.colorPrimary)
                                        .setNegativeButtonText("ok")
                                        .setOnNegativeClicked((view, dialog) -> dialog.dismiss())
                                        .build()
                                        .show();

                            }

                            else{
                                Log.e("json", "not empty");
                                // Otherwise the reply must be a JSON array of objects, each with
                                // an attend_name string; for
                                // [{"attend_name":"Ann"},{"attend_name":"Bo"}] the list shows two
                                // rows.
                                JSONArray  arr = new JSONArray(response);
                                final List <String> array_names = new ArrayList();
                                for (int i =0; i< arr.length(); i++){
                                    JSONObject obj = arr.getJSONObject(i);
                                    String text = obj.getString("attend_name");
                                    array_names.add(text);}
                                AlertDialog.Builder builder = new AlertDialog.Builder(JistiActivity.this);
                                View row = getLayoutInflater().inflate(R.layout.row,null);
                                listView  = row.findViewById(R.id.listView);
                                // A new adapter and list view are built on each call, so the
                                // fields always point at the latest dialog.
                                adapter= new ArrayAdapter<>(JistiActivity.this, android.R.layout.simple_list_item_1,array_names );
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                builder.setView(row);
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", "Error :" + error.toString());
                progressBar.setVisibility(View.GONE);
                Toast.makeText(JistiActivity.this, "Could not reach the server, please try again", Toast.LENGTH_SHORT).show();
            }
        });

        mRequestQueue.add(mStringRequest);
    }

    /**
     * Shows the profile dialog: the name can be edited, the email is read-only, and tapping the
     * picture starts the gallery pick.
     */
    public void settings(){
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_settings, viewGroup, false);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(content);
        Button buttonok = content.findViewById(R.id.button_savesettings);
        Button buttoncancel = content.findViewById(R.id.buttoncancelsetting);
        // Sets the shared field used by onActivityResult to draw the newly picked image.
        prof_img = content.findViewById(R.id.profile);
        Glide.with(this).load(avatar_link).into(prof_img);
        final EditText name  = content.findViewById(R.id.edt_name) ;
        final EditText email  = content.findViewById(R.id.edt_email) ;
        TextView status = content.findViewById(R.id.img_status);
        name.setText(prefs.getString(Name, null));
        email.setText(prefs.getString(Email, null));
        email.setEnabled(false);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        prof_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status.setVisibility(View.VISIBLE);
                // API 23 and later need runtime permission before opening the gallery; older
                // versions grant it at install and go straight to the picker.
                if (Build.VERSION.SDK_INT > 22) {
                    if (!checkIfAlreadyhavePermission()) {
                        // Request code 1 here is matched by case 1 in onRequestPermissionsResult,
                        // which opens the picker once the user agrees.
                        ActivityCompat.requestPermissions(JistiActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    } else {
                        Intent i = new Intent( Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, RESULT_LOAD_IMAGE); }
                } else {
                    Intent i = new Intent( Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, RESULT_LOAD_IMAGE);
                }
            }
        });
        buttonok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String new_name = name.getText().toString();
                Log.e("new_name",new_name);
                // The new name goes to the settings database and to preferences, then to the
                // server; the local copies change even if the server call fails.
                db.insertOrUpdateSetting("KEY_NAME",new_name);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(Name, new_name);
                editor.commit();
                post_setting(new_name,email.getText().toString());
                alertDialog.dismiss();
            }
        });
        buttoncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
    /**
     * Sends the new display name for this email to the server and confirms with a dialog when
     * status is 1.
     */
    public void post_setting (String name, String email){
        String url = "https://api.vc.example/change_name.php?email="+Uri.encode(email)+"&name="+Uri.encode(name);
        progressBar.setVisibility(View.VISIBLE);
        URI uri = null;
        try {
            uri = new URI(url.replace(" ", "%20"));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(this);
        mStringRequest = new StringRequest(Request.Method.GET, String.valueOf(uri),
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            int status = obj.getInt("status");
                            if(status ==1){
                                progressBar.setVisibility(View.GONE);
                                new FancyAlertDialog.Builder(JistiActivity.this)
                                        .setTextTitle("Success!")
                                        .setTextSubTitle("You have changed your name")
                                        .setNegativeColor(R.color.colorPrimary)
                                        .setNegativeButtonText("understood")
                                        .setOnNegativeClicked((view, dialog) -> dialog.dismiss())
                                        .build()
                                        .show();

                            }
                            else{
                                // A non-1 status only hides the spinner; the user sees no message.
                                progressBar.setVisibility(View.GONE);}
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", "Error :" + error.toString());
                progressBar.setVisibility(View.GONE);
                Toast.makeText(JistiActivity.this, "Could not reach the server, please try again", Toast.LENGTH_SHORT).show();

            }
        });

        mRequestQueue.add(mStringRequest);
    }
    /**
     * Returns true only if WRITE_EXTERNAL_STORAGE is already granted.
     */
    private boolean checkIfAlreadyhavePermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // An empty results array means the request was cancelled, handled the same as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent( Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, RESULT_LOAD_IMAGE);
                } else {
                    Toast.makeText(getApplicationContext(), "Please give your permission.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
    /**
     * Uploads the image at localpath as multipart field "uploaded_file", named on the server by
     * the user's email, then records the resulting avatar link.
     */
    public void postImage(String localpath) {
        RequestParams params = new RequestParams();
        String image_name = prefs.getString(Email, null);
        try {
            // A missing file stops here with a toast and no request is sent.
            params.put("uploaded_file", new File(localpath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Could not read the picture", Toast.LENGTH_LONG).show();
            return;
        }
        String url = "https://api.vc.example/profile_upload.php?email="+Uri.encode(image_name)+"&local_path="+Uri.encode(picturePath);
        AsyncHttpClient client = new AsyncHttpClient();
        // The query values were already escaped with Uri.encode, so the client's own encoding is
        // off to avoid encoding them twice.
        client.setURLEncodingEnabled(false);
        String imglink = url.replaceAll(" ", "%20");
        Log.e("imglink", imglink);
        client.post(imglink, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only HTTP 200 updates the stored link; other success codes and any failure,
                // whose handler is empty, leave the old avatar in place.
                if (statusCode == 200) {
                    String email =  prefs.getString(Email, null);
                    db.insertOrUpdateSetting("KEY_AVATAR","https://api.vc.example/profile_images/profile_"+email+".jpg");
                    Log.e("img", "ok");
                    new FancyAlertDialog.Builder(JistiActivity.this)
                            .setTextTitle("Success!")
                            .setTextSubTitle("You have updated your profile picture")
                            .setNegativeColor(R.color.colorPrimary)
                            .setNegativeButtonText("good")
                            .setOnNegativeClicked((view, dialog) -> dialog.dismiss())
                            .build()
                            .show();

                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
    /**
     * Writes the meeting's record under its name in the meetings collection, replacing any
     * existing document with the two fields.
     */
    public void firestore_add (String meeting_id, String value, String alt_admin){
        Map<String, Object> check_meeting = new HashMap<>();
        // Both callers pass the same value for admin and alt_admin, "pending" or "active".
        check_meeting.put("admin", value);
        check_meeting.put("alt_admin", alt_admin);
        // set() without merge overwrites the whole document; success and failure are only logged.
        firedb.collection(collection).document(meeting_id)
                .set(check_meeting)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("firestore", "meeting added");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("firestore", e.toString());
                    }
                });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Only logs; nothing is reloaded when returning from the conference or waiting screen.
        Log.e("dd","ddo");

    }
    @Override
    protected void onDestroy() {
        // Removing the Firestore listener stops announcement dialogs on a destroyed activity;
        // queue and database are released before super.onDestroy.
        updateListener.remove();
        if (mRequestQueue != null) mRequestQueue.stop();
        db.close();
        super.onDestroy();
    }

}
