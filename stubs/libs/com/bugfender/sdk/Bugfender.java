// Plain stand-in for the Bugfender remote-logging SDK (com.bugfender.sdk:android), which no registry
// here serves: the app's logs stay in logcat. Only the members that the app calls.
package com.bugfender.sdk;

import android.app.Application;
import android.content.Context;

public final class Bugfender {
    private Bugfender() {}

    public static void init(Context context, String appKey, boolean debug) {}

    public static void enableCrashReporting() {}

    public static void enableUIEventLogging(Application application) {}

    public static void enableLogcatLogging() {}
}
