package net.nend.android;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import standin.AdPlaceholder;

/** Stand-in for the nend banner: no network; loadAd() shows a green "広告 nend" placeholder. */
public class NendAdView extends TextView {
    private static final String TAG = "NendAdView";
    private final int spotId;

    public NendAdView(Context context, int spotId, String apiKey) {
        super(context);
        this.spotId = spotId;
        Log.i(TAG, "new spotId=" + spotId + " apiKey=" + apiKey);
    }

    public void loadAd() {
        Log.i(TAG, "loadAd spotId=" + spotId);
        AdPlaceholder.style(this, "広告 nend", 0xFF2E7D32);
    }
}
