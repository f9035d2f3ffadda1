package com.ralnoto.wisdomtree.calendar;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * LocalActivityManager runs the real ActivityThread.performLaunchActivity, which first asks whether the intent is
 * an SDK-sandbox activity through a system context Robolectric never sets; for an app's own activity the answer is
 * false. Every test of a host that embeds its tabs through LocalActivityManager (calendar, course materials,
 * teacher workspace) uses this one shadow.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
