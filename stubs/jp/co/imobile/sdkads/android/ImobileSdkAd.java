package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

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
        if (dialog != null && dialog.isShowing() && !dialogActivity.isDestroyed()) {
            Log.i(TAG, "showAd spotId=" + spotId + " (already showing)");
            return;
        }
        Log.i(TAG, "showAd spotId=" + spotId);
        dialogActivity = activity;
        dialog = new AlertDialog.Builder(activity)
                .setTitle("i-mobile")
                .setMessage("広告")
                .setCancelable(false)
                .setPositiveButton("閉じる", (d, which) -> {
                    dialog = null;
                    dialogActivity = null;
                    Log.i(TAG, "closed: onAdCloseCompleted spotId=" + spotId);
                    ImobileSdkAdListener l = listeners.get(spotId);
                    if (l != null) l.onAdCloseCompleted();
                })
                .create();
        dialog.show();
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
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (RuntimeException ignored) {
                // the window may already be gone with its activity
            }
        }
        dialog = null;
        dialogActivity = null;
        fullScreenSpots.clear();
        listeners.clear();
    }

    private static TextView placeholder(Activity activity) {
        TextView v = new TextView(activity);
        v.setText("広告 i-mobile");
        v.setTextColor(Color.WHITE);
        v.setBackgroundColor(0xFF1565C0);
        v.setGravity(Gravity.CENTER);
        v.setPadding(16, 8, 16, 8);
        return v;
    }
}
