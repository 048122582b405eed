package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import standin.AdPlaceholder;

/**
 * Stand-in for the adfurikun reward movie: an ad is ready as soon as a listener is set; play()
 * opens a placeholder dialog whose "閉じる" button reports onFinishedPlaying, onAdClose, and then
 * the next ad is ready at once (onPrepareSuccess). Call on the main thread.
 */
public class AdfurikunMovieReward {
    private static final String TAG = "AdfurikunMovieReward";

    private final Activity activity;
    private AdfurikunMovieRewardListener listener;
    private boolean prepared;
    private AlertDialog dialog;

    public AdfurikunMovieReward(String appKey, Activity activity) {
        this.activity = activity;
        Log.i(TAG, "new appKey=" + appKey);
    }

    public void setAdfurikunMovieRewardListener(AdfurikunMovieRewardListener listener) {
        Log.i(TAG, "setAdfurikunMovieRewardListener " + listener);
        this.listener = listener;
        prepare();
    }

    public boolean isPrepared() {
        Log.i(TAG, "isPrepared " + prepared);
        return prepared;
    }

    public void play() {
        if (!prepared || (dialog != null && dialog.isShowing())) {
            Log.i(TAG, "play (not prepared)");
            return;
        }
        Log.i(TAG, "play");
        prepared = false;
        final MovieRewardData data = new MovieRewardData("standin", "stand-in");
        if (listener != null) listener.onStartPlaying(data);
        dialog = AdPlaceholder.show(activity, "動画広告", "広告 adfurikun", () -> {
            dialog = null;
            Log.i(TAG, "closed: onFinishedPlaying, onAdClose");
            if (listener != null) {
                listener.onFinishedPlaying(data);
                listener.onAdClose(data);
            }
            prepare();
        });
    }

    private void prepare() {
        prepared = true;
        if (listener != null) listener.onPrepareSuccess();
    }

    public void onStart() {
        Log.i(TAG, "onStart");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onStop() {
        Log.i(TAG, "onStop");
    }

    /** Closes an open dialog without callbacks. */
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        AdPlaceholder.dismiss(dialog);
        dialog = null;
    }
}
