// Stand-in for the Jitsi Meet SDK: a conference's options, kept as a Bundle that is laid over the
// default options when a conference starts.
package org.jitsi.meet.sdk;

import android.os.Bundle;

import java.net.URL;

public class JitsiMeetConferenceOptions {
    private final Bundle props;

    private JitsiMeetConferenceOptions(Bundle props) {
        this.props = props;
    }

    Bundle asProps() {
        Bundle merged = new Bundle();
        if (JitsiMeet.defaultConferenceOptions != null) {
            merged.putAll(JitsiMeet.defaultConferenceOptions.props);
        }
        merged.putAll(props);
        return merged;
    }

    public static class Builder {
        private final Bundle props = new Bundle();
        private final Bundle flags = new Bundle();

        /**
         * Unlike the Jitsi Meet SDK's builder, which keeps the URL as given, this stub calls
         * toString() on it at once, so a null serverURL throws NullPointerException.
         */
        public Builder setServerURL(URL serverURL) {
            props.putString("serverURL", serverURL.toString());
            return this;
        }

        public Builder setRoom(String room) {
            props.putString("room", room);
            return this;
        }

        public Builder setSubject(String subject) {
            props.putString("subject", subject);
            return this;
        }

        public Builder setAudioMuted(boolean muted) {
            props.putBoolean("audioMuted", muted);
            return this;
        }

        public Builder setVideoMuted(boolean muted) {
            props.putBoolean("videoMuted", muted);
            return this;
        }

        public Builder setAudioOnly(boolean audioOnly) {
            props.putBoolean("audioOnly", audioOnly);
            return this;
        }

        public Builder setWelcomePageEnabled(boolean enabled) {
            props.putBoolean("welcomePageEnabled", enabled);
            return this;
        }

        /**
         * The SDK's builder keeps a null userInfo and leaves it out of the props, but this stub
         * reads userInfo.props here, so null throws NullPointerException.
         */
        public Builder setUserInfo(JitsiMeetUserInfo userInfo) {
            props.putBundle("userInfo", userInfo.props);
            return this;
        }

        public Builder setFeatureFlag(String flag, boolean value) {
            flags.putBoolean(flag, value);
            return this;
        }

        public JitsiMeetConferenceOptions build() {
            props.putBundle("flags", flags);
            return new JitsiMeetConferenceOptions(props);
        }
    }
}
