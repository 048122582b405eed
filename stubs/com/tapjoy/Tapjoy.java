/*
 * Sessions and flags are only logged, whereas real Tapjoy tracks sessions and applies flags.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

/** Stand-in for Tapjoy: no network; connect reports onConnectSuccess() at once. */
public class Tapjoy {
    private static final String TAG = "Tapjoy";

    private Tapjoy() {}

    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
        Log.i(TAG, "connect sdkKey=" + sdkKey + " flags=" + flags);
        if (listener != null) listener.onConnectSuccess();
        return true;
    }

    public static void startSession() {
        Log.i(TAG, "startSession");
    }

    public static void endSession() {
        Log.i(TAG, "endSession");
    }
}
