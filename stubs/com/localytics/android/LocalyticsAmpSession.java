// Stand-in for the Localytics analytics service.
package com.localytics.android;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Localytics analytics service: it writes to the log the sessions and the events,
 * with their attributes, that it would upload.
 */
public class LocalyticsAmpSession {

    private static final String TAG = "Localytics";

    private final Context mContext;

    public LocalyticsAmpSession(Context context) {
        mContext = context;
    }

    public void open() {
        Log.i(TAG, "session opened for " + mContext.getPackageName());
    }

    public void close() {
        Log.i(TAG, "session closed");
    }

    public void upload() {
        Log.i(TAG, "upload");
    }

    public void attach(FragmentActivity activity) {
        Log.i(TAG, "attached to " + activity.getClass().getSimpleName());
    }

    public void detach() {
        Log.i(TAG, "detached");
    }

    public void tagEvent(String event) {
        Log.i(TAG, "event " + event);
    }

    public void tagEvent(String event, Map<String, String> attributes) {
        Log.i(TAG, "event " + event + " " + attributes);
    }
}
