package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import standin.AdPlaceholder;

/**
 * Stand-in for the i-mobile SDK: no network. Inline spots show a blue "広告 i-mobile" placeholder
 * in the given layout; a full-screen spot is ready as soon as it is started and shows a placeholder
 * dialog whose "閉じる" button reports onAdCloseCompleted(). Call on the main thread.
 */
public class ImobileSdkAd {
    private static final String TAG = "ImobileSdkAd";

    private static final Set<String> fullScreenSpots = new HashSet<>();
    private static final Map<String, ImobileSdkAdListener> listeners = new HashMap<>();
    private static AlertDialog dialog;
    private static Activity dialogActivity;

    private ImobileSdkAd() {}

    public static void registerSpotInline(Activity activity, String publisherId, String mediaId, String spotId) {
        Log.i(TAG, "registerSpotInline publisherId=" + publisherId + " mediaId=" + mediaId + " spotId=" + spotId);
    }

    public static void registerSpotFullScreen(Activity activity, String publisherId, String mediaId, String spotId) {
        Log.i(TAG, "registerSpotFullScreen publisherId=" + publisherId + " mediaId=" + mediaId + " spotId=" + spotId);
        fullScreenSpots.add(spotId);
    }

    public static void setImobileSdkAdListener(String spotId, ImobileSdkAdListener listener) {
        Log.i(TAG, "setImobileSdkAdListener spotId=" + spotId);
        listeners.put(spotId, listener);
    }

    public static void start(String spotId) {
        Log.i(TAG, "start spotId=" + spotId);
        ImobileSdkAdListener listener = listeners.get(spotId);
        if (fullScreenSpots.contains(spotId) && listener != null) {
            listener.onAdReadyCompleted();
        }
    }

    /** Full screen: opens the placeholder dialog and reports onAdShowCompleted(). */
    public static void showAd(Activity activity, final String spotId) {
        if (!fullScreenSpots.contains(spotId)) {
            Log.i(TAG, "showAd spotId=" + spotId + " (not a registered full-screen spot)");
            return;
        }
        if (AdPlaceholder.isOpen(dialog, dialogActivity)) {
            Log.i(TAG, "showAd spotId=" + spotId + " (already showing)");
            return;
        }
        Log.i(TAG, "showAd spotId=" + spotId);
        dialogActivity = activity;
        dialog = AdPlaceholder.show(activity, "i-mobile", "広告", () -> {
            dialog = null;
            dialogActivity = null;
            Log.i(TAG, "closed: onAdCloseCompleted spotId=" + spotId);
            ImobileSdkAdListener l = listeners.get(spotId);
            if (l != null) l.onAdCloseCompleted();
        });
        ImobileSdkAdListener listener = listeners.get(spotId);
        if (listener != null) listener.onAdShowCompleted();
    }

    /** Inline banner: adds the placeholder into layout. */
    public static void showAd(Activity activity, String spotId, ViewGroup layout) {
        Log.i(TAG, "showAd spotId=" + spotId + " inline");
        layout.addView(placeholder(activity));
    }

    /** Icons: adds the placeholder into layout. */
    public static void showAd(Activity activity, String spotId, ViewGroup layout, ImobileIconParams params) {
        Log.i(TAG, "showAd spotId=" + spotId + " icons " + params);
        layout.addView(placeholder(activity));
    }

    /** Closes an open full-screen dialog (without callbacks) and forgets all spots and listeners. */
    public static void activityDestory() {
        Log.i(TAG, "activityDestory");
        AdPlaceholder.dismiss(dialog);
        dialog = null;
        dialogActivity = null;
        fullScreenSpots.clear();
        listeners.clear();
    }

    private static TextView placeholder(Activity activity) {
        TextView v = new TextView(activity);
        AdPlaceholder.style(v, "広告 i-mobile", 0xFF1565C0);
        return v;
    }
}
