// Stand-in for the Jitsi Meet SDK: keeps the options that every conference starts from.
package org.jitsi.meet.sdk;

public class JitsiMeet {
    static JitsiMeetConferenceOptions defaultConferenceOptions;

    public static void setDefaultConferenceOptions(JitsiMeetConferenceOptions options) {
        defaultConferenceOptions = options;
    }
}
