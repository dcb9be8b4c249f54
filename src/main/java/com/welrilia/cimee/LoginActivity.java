/*
 * Signs a user in against a remote login endpoint and routes them to JistiActivity, together with
 * any link the app was opened with. onCreate keeps the intent's data string, or the text "null",
 * as the meeting ID to pass along. It skips the form when the "account" preferences already hold a
 * nonzero uid. Tapping login checks for empty fields and then posts the credentials. A success
 * reply is stored in both the preferences and the SettingsDatabase before moving on, and a failure
 * reply shows the server's message.
 */
package com.welrilia.cimee;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welrilia.cimee.Database.SettingsDatabase;
import com.geniusforapp.fancydialog.FancyAlertDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    Button btn_login;
    EditText txt_email, txt_pass;
    TextView txt_register;
    ProgressDialog progressDialog;
    SettingsDatabase db;
    public static final String MYPREFERENCES = "account";
    public static final String Name = "name";
    public static final String Email = "email";
    /**
     * Key under which the user id is stored; 0, the default when the key is absent, means nobody
     * is signed in.
     */
    public static final String uid = "uid";
    SharedPreferences prefs;
    /**
     * The URI string that opened this activity, or the literal text "null" when there was none; it
     * is forwarded as MEETING_ID on both routes to JistiActivity.
     */
    String intentdata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        prefs = getSharedPreferences(MYPREFERENCES, Context.MODE_PRIVATE);
        db = new SettingsDatabase(this);
        // Opened here so the insertOrUpdateSetting calls after a successful login can write to it.
        db.open();
        String data = getIntent().getDataString();
        if(data == null){
            Log.e("linkcheck", "nothing");
            intentdata = "null";
        }else{
            Log.e("linkcheck", data);
            intentdata = data;
        }
        // A stored uid marks an earlier successful login, so the form is skipped. This activity is
        // not finished, and the rest of onCreate still runs behind the new screen.
        if (prefs.getInt("uid", 0) != 0) {
            Intent intent = new Intent(LoginActivity.this, JistiActivity.class);
            intent.putExtra("MEETING_ID",intentdata);
            startActivity(intent);
        }
        txt_email = findViewById(R.id.editTextEmail);
        txt_pass = findViewById(R.id.editTextPassword);
        btn_login = findViewById(R.id.cirLoginButton);


        txt_register = findViewById(R.id.txt_register);
        txt_register.setOnClickListener(v -> {
            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
            startActivity(intent);
        });


        btn_login.setOnClickListener(v -> {

            // Reset errors.
            txt_email.setError(null);
            txt_pass.setError(null);


            View focusView = null;
            boolean cancel = false;
            // Password is checked before email, so with both empty only the password field is
            // flagged and focused.
            if (TextUtils.isEmpty(txt_pass.getText().toString())) {
                txt_pass.setError("Set Password");
                focusView = txt_pass;
                cancel = true;
            } else if (TextUtils.isEmpty(txt_email.getText().toString())) {
                txt_email.setError("Email Required");
                focusView = txt_email;
                cancel = true;
            }

            if (cancel) {
                focusView.requestFocus();
            } else {
                login(txt_email.getText().toString(), txt_pass.getText().toString());
            }

        });

    }


    /**
     * Shows a progress dialog, posts the credentials and handles the JSON reply in the callback;
     * every path through onSuccess and onFailure dismisses the dialog.
     */
    private void login(String email, String password) {

        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loggin in ..");
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Query values are escaped so characters like '&' or '#' stay part of the value; the
        // password goes in the POST body, out of the address that servers and proxies log
        String Url = "https://api.conference.example/login.php?email=" + Uri.encode(email);

        URI urilink = null;
        try {
            urilink = new URI(Url.replace(" ", "%20"));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }


        AsyncHttpClient client = new AsyncHttpClient();
        // The address is already escaped by Uri.encode, so the client's own encoding is turned off
        // to avoid escaping the percent signs a second time, which would turn "%40" into "%2540".
        client.setURLEncodingEnabled(false);
        client.post(String.valueOf(urilink), new RequestParams("password", password), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                Log.d("Response", new String(responseBody));
                String str = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    Log.e("err",str);
                    // All five keys are read before success is tested, so a missing key, even on a
                    // failure reply, throws JSONException and neither branch runs.
                    int success = jsonObject.getInt("success");

                    int id = jsonObject.getInt("id");
                    String name = jsonObject.getString("name");
                    String mail = jsonObject.getString("email");
                    String message = jsonObject.getString("msg");

                    if (success == 1) {
                        Intent intent;
                        // uid, name and email go to the "account" file that ActivityWait later
                        // reads; commit writes them synchronously before the next screen starts.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("uid",id);
                        editor.putString("name",name);
                        editor.putString("email",mail);
                        db.insertOrUpdateSetting("KEY_NAME",name);
                        db.insertOrUpdateSetting("KEY_EMAIL",mail);
                        db.insertOrUpdateSetting("KEY_AVATAR","https://c7.uihere.com/files/348/800/890/computer-icons-avatar-user-login-avatar.jpg");
                        editor.commit();
                        intent = new Intent(LoginActivity.this, JistiActivity.class);
                        intent.putExtra("MEETING_ID",intentdata);
                        startActivity(intent);

                    }else if(success == 0) {
                        FancyAlertDialog fancyAlertDialog = new FancyAlertDialog.Builder(LoginActivity.this).setTextTitle("Failed!")
                                .setTextSubTitle(message)
                                .setNegativeColor(R.color.colorPrimary)
                                .setNegativeButtonText("close")
                                .setOnNegativeClicked((view, dialog) -> {
                                    dialog.dismiss();
                                })
                                .build();

                        fancyAlertDialog.show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after both branches and also after a JSON error, since the catch does not
                // return.
                progressDialog.dismiss();
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
                Toast.makeText(LoginActivity.this, "Could not reach the server, please try again", Toast.LENGTH_SHORT).show();
            }
        });


    }


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

}
