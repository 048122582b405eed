/*
 * Unlike the real SDK, no push is ever received. A launch is reported only when the app passes
 * processIntent an intent that already carries konect.notification.id.
 */
package com.unicon_ltd.konect.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the konect push SDK: no network, no registration. initialize() instantiates
 * PACKAGE.GCMIntentService as the callback and reports onReady(); processIntent() reports a launch
 * from a push notification (an intent with the extra "konect.notification.id").
 */
public class KonectNotificationsAPI {
    private static final String TAG = "KonectNotificationsAPI";

    public static final String EXTRA_ID = "konect.notification.id";
    public static final String EXTRA_MESSAGE = "konect.notification.message";
    public static final String EXTRA_EXTRA = "konect.notification.extra";

    private static IKonectNotificationsCallback callback;

    private KonectNotificationsAPI() {}

    public static void initialize(Context context) {
        String name = context.getPackageName() + ".GCMIntentService";
        try {
            Class<?> cls = Class.forName(name, true, context.getClassLoader());
            callback = (IKonectNotificationsCallback) cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            callback = null;
            Log.i(TAG, "initialize callback=" + name + " failed: " + e);
            return;
        }
        Log.i(TAG, "initialize callback=" + name);
        callback.onReady();
    }

    public static void processIntent(Intent intent) {
        if (intent == null) return;
        String id = intent.getStringExtra(EXTRA_ID);
        if (id == null) return;
        String message = intent.getStringExtra(EXTRA_MESSAGE);
        String extraText = intent.getStringExtra(EXTRA_EXTRA);
        JSONObject extra = null;
        if (extraText != null) {
            try {
                extra = new JSONObject(extraText);
            } catch (JSONException e) {
                extra = null;
            }
        }
        Log.i(TAG, "processIntent launch from notification id=" + id + " message=" + message + " extra=" + extra
                + (callback == null ? " (no callback)" : ""));
        if (callback != null) callback.onLaunchFromNotification(id, message, extra);
    }
}
