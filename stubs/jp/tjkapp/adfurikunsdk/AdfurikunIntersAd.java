package jp.tjkapp.adfurikunsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import standin.AdPlaceholder;

/**
 * Stand-in for the adfurikun interstitial: settings are kept in order (index 0, 1, ...);
 * showIntersAd opens a placeholder dialog titled with the setting's title whose "閉じる" button
 * reports onAdfurikunIntersAdClose(index). Call on the main thread.
 */
public class AdfurikunIntersAd {
    private static final String TAG = "AdfurikunIntersAd";

    private static final List<String> titles = new ArrayList<>();
    private static AlertDialog dialog;
    private static Activity dialogActivity;

    private AdfurikunIntersAd() {}

    public static void addIntersAdSetting(Activity activity, String appKey, String title, int frequency, int max,
                                          String skipButtonName, String customButtonName) {
        Log.i(TAG, "addIntersAdSetting index=" + titles.size() + " appKey=" + appKey + " title=" + title
                + " frequency=" + frequency + " max=" + max
                + " skipButtonName=" + skipButtonName + " customButtonName=" + customButtonName);
        titles.add(title);
    }

    /** Unknown index → onAdfurikunIntersAdError(index, -1); one already open → ignored. */
    public static void showIntersAd(Activity activity, final int index, final OnAdfurikunIntersAdFinishListener listener) {
        if (index < 0 || index >= titles.size()) {
            Log.i(TAG, "showIntersAd index=" + index + " (no such setting)");
            if (listener != null) listener.onAdfurikunIntersAdError(index, -1);
            return;
        }
        if (AdPlaceholder.isOpen(dialog, dialogActivity)) {
            Log.i(TAG, "showIntersAd index=" + index + " (already showing)");
            return;
        }
        String title = titles.get(index);
        Log.i(TAG, "showIntersAd index=" + index + " title=" + title);
        dialogActivity = activity;
        dialog = AdPlaceholder.show(activity, title, "広告", () -> {
            dialog = null;
            dialogActivity = null;
            Log.i(TAG, "closed: onAdfurikunIntersAdClose " + index);
            if (listener != null) listener.onAdfurikunIntersAdClose(index);
        });
    }

    /** Closes an open dialog (without callbacks) and forgets the settings. */
    public static void adfurikunIntersAdFinalizeAll() {
        Log.i(TAG, "adfurikunIntersAdFinalizeAll");
        AdPlaceholder.dismiss(dialog);
        dialog = null;
        dialogActivity = null;
        titles.clear();
    }
}
