package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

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
        setText("広告 nend");
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF2E7D32);
        setGravity(Gravity.CENTER);
        setPadding(16, 8, 16, 8);
    }
}
