// Stand-in for the Crashlytics crash reporting service.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Crashlytics crash reporting service: it writes to the log what it would send.
 */
public class Crashlytics {

    public static void start(Context context) {
        Log.i("Crashlytics", "session started for " + context.getPackageName());
    }
}
