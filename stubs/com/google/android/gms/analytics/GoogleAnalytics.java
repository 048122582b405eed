/*
 * Unlike the real library, nothing is sent; calls only write log lines.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

/** Stand-in for Google Analytics: one instance; newTracker gives a logging Tracker. */
public class GoogleAnalytics {
    private static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {}

    public static synchronized GoogleAnalytics getInstance(Context context) {
        Log.i(TAG, "getInstance");
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        Log.i(TAG, "newTracker " + trackingId);
        return new Tracker(trackingId);
    }
}
