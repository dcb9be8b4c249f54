// Stand-in for the Jitsi Meet SDK's lifecycle delegate: there is no React host here to hand the
// host activity's lifecycle to, so each hand-off is logged under the tag JitsiMeetSDK.
package org.jitsi.meet.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class JitsiMeetActivityDelegate {
    private static void log(String event) {
        Log.d("JitsiMeetSDK", event);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        log("onActivityResult " + requestCode);
    }

    public static void onBackPressed() {
        log("onBackPressed");
    }

    public static void onHostDestroy(Activity activity) {
        log("onHostDestroy " + activity.getLocalClassName());
    }

    public static void onHostPause(Activity activity) {
        log("onHostPause " + activity.getLocalClassName());
    }

    public static void onHostResume(Activity activity) {
        log("onHostResume " + activity.getLocalClassName());
    }

    public static void onNewIntent(Intent intent) {
        log("onNewIntent " + intent.getAction());
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionsResult " + requestCode);
    }
}
