/*
 * Hosts a JitsiMeetView directly in a plain FragmentActivity and joins one fixed room as soon as
 * it is created. Each lifecycle, new-intent, activity-result and permission-result callback is
 * forwarded to JitsiMeetActivityDelegate, which the SDK relies on to track its host. onDestroy
 * disposes the view before reporting the host destroyed.
 */
package com.welrilia.cimee;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.modules.core.PermissionListener;

import org.jitsi.meet.sdk.JitsiMeetActivityDelegate;
import org.jitsi.meet.sdk.JitsiMeetActivityInterface;
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.jitsi.meet.sdk.JitsiMeetView;

public class JitsiLive extends FragmentActivity implements JitsiMeetActivityInterface {
    private JitsiMeetView view;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JitsiMeetActivityDelegate.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back is handled only by the SDK and does not by itself finish
        // this activity.
        JitsiMeetActivityDelegate.onBackPressed();
        Log.e("cim","preesback ok");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built and joined before setContentView, so it is already connecting when it
        // is shown.
        view = new JitsiMeetView(this);
        JitsiMeetConferenceOptions options = new JitsiMeetConferenceOptions.Builder()
                .setRoom("https://conference.example/test123")
                .setWelcomePageEnabled(false)
                .build();
        view.join(options);
        setContentView(view);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("cim","destroy ok");

        // Disposing releases the view's conference, and clearing the field drops the reference
        // before the delegate is told the host is gone.
        view.dispose();
        view = null;
        JitsiMeetActivityDelegate.onHostDestroy(this);
    }
    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        JitsiMeetActivityDelegate.onNewIntent(intent);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        JitsiMeetActivityDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("cim","resume ok");
        JitsiMeetActivityDelegate.onHostResume(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
        Log.e("cim","stop ok");
        // Pausing is reported from onStop rather than onPause, so the SDK treats the host as
        // active while it is only partly covered.
        JitsiMeetActivityDelegate.onHostPause(this);
    }
    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
    }
}
