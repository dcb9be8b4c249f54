// Stand-in for React Native's PermissionListener, which the Jitsi Meet SDK's activity interface names.
package com.facebook.react.modules.core;

public interface PermissionListener {
}
