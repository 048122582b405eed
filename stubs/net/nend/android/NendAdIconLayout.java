package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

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
        if (getChildCount() > 0) return;
        TextView v = new TextView(getContext());
        v.setText("広告 nend");
        v.setTextColor(Color.WHITE);
        v.setBackgroundColor(0xFF2E7D32);
        v.setGravity(Gravity.CENTER);
        v.setPadding(16, 8, 16, 8);
        addView(v);
    }
}
