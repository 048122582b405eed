package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/** Stand-in for a Google Analytics tracker: no network; logs each hit it is sent. */
public class Tracker {
    private static final String TAG = "Tracker";
    private String screenName;

    Tracker(String trackingId) {
    }

    public void setScreenName(String screenName) {
        Log.i(TAG, "setScreenName " + screenName);
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, "send screen=" + screenName + " " + hit);
    }
}
