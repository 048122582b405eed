/*
 * Of these callbacks, the stub API calls only onReady and onLaunchFromNotification.
 */
package com.unicon_ltd.konect.sdk;

import org.json.JSONObject;

/** Stand-in for the konect push callback. */
public interface IKonectNotificationsCallback {
    void onReady();

    void onNotification(String id, String message, JSONObject extra, boolean isRemote, boolean isBackground);

    void onLaunchFromNotification(String id, String message, JSONObject extra);

    void onLaunchFromMessage(String id, String message, JSONObject extra);

    void onUpdateMessages();
}
