/*
 * Creates an account through a remote registration endpoint and returns to LoginActivity on
 * success. Tapping register checks the name, password and email fields for emptiness. register
 * then posts the password in the body, with the email and name in the query. The success flag in
 * the JSON reply decides between opening the login screen and showing the server's message.
 */
package com.welrilia.cimee;

import android.app.ProgressDialog;
import android.content.Intent;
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

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    Button btn_register ;
    EditText txt_email,txt_pass,txt_names;
    TextView txt_login;
    ProgressDialog progressDialog ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        txt_names = findViewById(R.id.editTextName);
        txt_email = findViewById(R.id.editTextEmail);
        txt_pass = findViewById(R.id.editTextPassword);
        btn_register = findViewById(R.id.btn_register);


        txt_login =  findViewById(R.id.txt_login);
        txt_login.setOnClickListener(v -> {
            Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
            startActivity(intent);
        });

        btn_register.setOnClickListener(v -> {

            // Reset errors.
            txt_names.setError(null);
            txt_email.setError(null);
            txt_pass.setError(null);


            View focusView = null;
            boolean cancel = false;

            // Fields are checked in the order name, password, email; only the first empty one gets
            // an error and focus.
            if(TextUtils.isEmpty(txt_names.getText().toString())) {
                txt_names.setError("please insert full names");
                focusView = txt_names;
                cancel = true;
            }else if (TextUtils.isEmpty(txt_pass.getText().toString())) {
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
                register(txt_email.getText().toString(),txt_names.getText().toString(), txt_pass.getText().toString() );
            }

        });
    }

    /**
     * Shows a progress dialog, posts the request and reacts in the callback; every onSuccess and
     * onFailure path closes or hides the dialog and either moves on or shows a toast.
     */
    private void register(String email,String name, String password)
    {

        try{
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Your message..");

            progressDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Query values are escaped so characters like '&' or '#' stay part of the value; the
        // password goes in the POST body, out of the address that servers and proxies log
        String Url = "https://api.conference.example/register.php?email="+Uri.encode(email)+"&name="+Uri.encode(name);

        URI urilink = null;
        try {
            urilink = new URI(Url.replace(" ", "%20"));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }


        AsyncHttpClient client = new AsyncHttpClient();
        // Turned off because Uri.encode has already escaped the query values; a second encoding
        // would turn "%20" into "%2520".
        client.setURLEncodingEnabled(false);
        client.post(String.valueOf(urilink),new RequestParams("password", password),new AsyncHttpResponseHandler(){


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                Log.d("Response", new String(responseBody));
                String str =new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // Both success and response must be present for either branch to run; a
                    // missing key goes to the catch, which shows the unreadable-reply toast.
                    int success = jsonObject.getInt("success");
                    String message = jsonObject.getString("response");

                    // Only 1 counts as success; any other value shows the server's response text
                    // as a toast.
                    if(success == 1) {
                        progressDialog.dismiss();
                        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                        // LoginActivity starts on top, and this activity is not finished, so back
                        // returns here.
                        startActivity(intent);
                    }else {
                        // hide keeps the dialog object alive but hidden, unlike dismiss on the
                        // other paths; a later register call replaces it with a new dialog.
                        progressDialog.hide();
                        Log.e("err","no");
                        Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(RegisterActivity.this, "The server sent a reply that could not be read", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
                Toast.makeText(RegisterActivity.this, "Could not reach the server, please try again", Toast.LENGTH_SHORT).show();
            }
        });



    }

}
