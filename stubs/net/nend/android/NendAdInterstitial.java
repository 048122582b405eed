package net.nend.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import standin.AdPlaceholder;

/**
 * Stand-in for the nend interstitial: loadAd() loads at once (SUCCESS); showAd() opens a
 * placeholder dialog whose "閉じる" button reports CLOSE. Call on the main thread.
 */
public class NendAdInterstitial {
    private static final String TAG = "NendAdInterstitial";

    public interface OnCompletionListener {
        void onCompletion(NendAdInterstitialStatusCode status);
    }

    public interface OnClickListener {
        void onClick(NendAdInterstitialClickType clickType);
    }

    public enum NendAdInterstitialStatusCode {
        SUCCESS, INVALID_RESPONSE_TYPE, FAILED_AD_REQUEST, FAILED_AD_INCOMPLETE, FAILED_AD_DOWNLOAD
    }

    public enum NendAdInterstitialClickType { CLOSE, DOWNLOAD }

    public enum NendAdInterstitialShowResult {
        AD_SHOW_SUCCESS, AD_LOAD_INCOMPLETE, AD_REQUEST_INCOMPLETE, AD_DOWNLOAD_INCOMPLETE,
        AD_FREQUENCY_NOT_RECHABLE, AD_SHOW_ALREADY
    }

    private static OnCompletionListener completionListener;
    private static boolean loaded;
    private static AlertDialog dialog;
    private static Activity dialogActivity;

    private NendAdInterstitial() {}

    public static void setListener(OnCompletionListener listener) {
        Log.i(TAG, "setListener");
        completionListener = listener;
    }

    public static void loadAd(Context context, String apiKey, int spotId) {
        Log.i(TAG, "loadAd apiKey=" + apiKey + " spotId=" + spotId);
        // Unlike nend, which requests the ad over the network and reports later, this marks it
        // loaded and reports SUCCESS at once, leaving apiKey and spotId unused.
        loaded = true;
        if (completionListener != null) {
            completionListener.onCompletion(NendAdInterstitialStatusCode.SUCCESS);
        }
    }

    public static NendAdInterstitialShowResult showAd(Activity activity, final OnClickListener listener) {
        NendAdInterstitialShowResult result;
        if (!loaded) {
            result = NendAdInterstitialShowResult.AD_LOAD_INCOMPLETE;
        } else if (AdPlaceholder.isOpen(dialog, dialogActivity)) {
            result = NendAdInterstitialShowResult.AD_SHOW_ALREADY;
        } else {
            result = NendAdInterstitialShowResult.AD_SHOW_SUCCESS;
        }
        Log.i(TAG, "showAd " + result);
        if (result != NendAdInterstitialShowResult.AD_SHOW_SUCCESS) return result;
        dialogActivity = activity;
        dialog = AdPlaceholder.show(activity, "nend", "広告", () -> {
            dialog = null;
            dialogActivity = null;
            Log.i(TAG, "closed: onClick CLOSE");
            if (listener != null) listener.onClick(NendAdInterstitialClickType.CLOSE);
        });
        return result;
    }
}
