package net.nend.android;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import standin.AdPlaceholder;

/** Stand-in for the nend icon ad: no network; loadAd() adds one green "広告 nend" placeholder. */
public class NendAdIconLayout extends LinearLayout {
    private static final String TAG = "NendAdIconLayout";
    private final int spotId;

    public NendAdIconLayout(Context context, int spotId, String apiKey, int iconCount) {
        super(context);
        this.spotId = spotId;
        Log.i(TAG, "new spotId=" + spotId + " apiKey=" + apiKey + " iconCount=" + iconCount);
    }

    public void setTitleVisible(boolean visible) {
        Log.i(TAG, "setTitleVisible " + visible);
    }

    public void setIconSpaceEnabled(boolean enabled) {
        Log.i(TAG, "setIconSpaceEnabled " + enabled);
    }

    public void loadAd() {
        Log.i(TAG, "loadAd spotId=" + spotId);
        // Adds one placeholder whatever iconCount is, where nend fetches and shows icon ads.
        if (getChildCount() > 0) return;
        TextView v = new TextView(getContext());
        AdPlaceholder.style(v, "広告 nend", 0xFF2E7D32);
        addView(v);
    }
}
