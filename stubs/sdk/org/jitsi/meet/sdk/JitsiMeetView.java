// Stand-in for the Jitsi Meet SDK's conference view: no conference is rendered; the view shows
// the room it has joined.
package org.jitsi.meet.sdk;

import android.content.Context;
import android.widget.TextView;

public class JitsiMeetView extends TextView {
    public JitsiMeetView(Context context) {
        super(context);
    }

    public void join(JitsiMeetConferenceOptions options) {
        setText(options.asProps().getString("room"));
    }

    public void dispose() {
        setText(null);
    }
}
