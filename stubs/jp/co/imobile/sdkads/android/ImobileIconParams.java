/*
 * The icon showAd in ImobileSdkAd adds one placeholder, however many icons are set here.
 */
package jp.co.imobile.sdkads.android;

import android.util.Log;

/** Stand-in for the i-mobile icon settings; the values only show up in the logs. */
public class ImobileIconParams {
    private static final String TAG = "ImobileIconParams";
    private int iconNumber = 4;
    private boolean iconTitleEnable = true;
    private boolean iconTitleShadowEnable = true;

    public void setIconNumber(int iconNumber) {
        Log.i(TAG, "setIconNumber " + iconNumber);
        this.iconNumber = iconNumber;
    }

    public void setIconTitleShadowEnable(boolean enable) {
        Log.i(TAG, "setIconTitleShadowEnable " + enable);
        this.iconTitleShadowEnable = enable;
    }

    public void setIconTitleEnable(boolean enable) {
        Log.i(TAG, "setIconTitleEnable " + enable);
        this.iconTitleEnable = enable;
    }

    @Override
    public String toString() {
        return "iconNumber=" + iconNumber + " iconTitleEnable=" + iconTitleEnable
                + " iconTitleShadowEnable=" + iconTitleShadowEnable;
    }
}
