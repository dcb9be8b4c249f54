// Stand-in for the Jitsi Meet SDK: who joins a conference.
package org.jitsi.meet.sdk;

import android.os.Bundle;

import java.net.URL;

public class JitsiMeetUserInfo {
    final Bundle props = new Bundle();

    public void setEmail(String email) {
        props.putString("email", email);
    }

    public void setDisplayName(String displayName) {
        props.putString("displayName", displayName);
    }

    public void setAvatar(URL avatar) {
        props.putString("avatarURL", avatar.toString());
    }
}
