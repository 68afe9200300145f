// Stand-in for the BugSense crash reporting service.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the BugSense crash reporting service: it writes to the log what it would send.
 */
public class BugSenseHandler {

    private static final String TAG = "BugSense";

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started for " + context.getPackageName());
    }

    public static void sendException(Exception exception) {
        Log.e(TAG, "exception", exception);
    }
}
