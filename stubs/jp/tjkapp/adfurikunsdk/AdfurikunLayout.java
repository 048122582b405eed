package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import standin.AdPlaceholder;

/** Stand-in for the adfurikun banner: no network; startRotateAd() shows an orange placeholder. */
public class AdfurikunLayout extends TextView {
    private static final String TAG = "AdfurikunLayout";
    private String appKey;

    public AdfurikunLayout(Context context) {
        super(context);
        Log.i(TAG, "new");
    }

    public void setAdfurikunAppKey(String appKey) {
        Log.i(TAG, "setAdfurikunAppKey " + appKey);
        this.appKey = appKey;
    }

    public void startRotateAd() {
        Log.i(TAG, "startRotateAd appKey=" + appKey);
        // Only styles a fixed label, unlike adfurikun, which fetches banner ads over the network.
        AdPlaceholder.style(this, "広告 adfurikun", 0xFFEF6C00);
    }
}
