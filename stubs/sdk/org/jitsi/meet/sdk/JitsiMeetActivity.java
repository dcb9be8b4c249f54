// Stand-in for the Jitsi Meet SDK's conference screen: no conference is rendered; launch() starts
// this activity with the conference's options as the intent's extras.
package org.jitsi.meet.sdk;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

public class JitsiMeetActivity extends FragmentActivity {
    public static void launch(Context context, JitsiMeetConferenceOptions options) {
        Intent intent = new Intent(context, JitsiMeetActivity.class);
        intent.setAction("org.jitsi.meet.CONFERENCE");
        intent.putExtras(options.asProps());
        context.startActivity(intent);
    }
}
