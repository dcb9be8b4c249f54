// Stand-in for the Jitsi Meet SDK: what an activity that hosts a JitsiMeetView provides.
package org.jitsi.meet.sdk;

import com.facebook.react.modules.core.PermissionListener;

public interface JitsiMeetActivityInterface {
    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
