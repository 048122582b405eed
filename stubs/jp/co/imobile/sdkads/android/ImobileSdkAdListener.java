package jp.co.imobile.sdkads.android;

/** Stand-in for the i-mobile ad listener: override the callbacks you need (all no-ops here). */
public abstract class ImobileSdkAdListener {
    public void onAdReadyCompleted() {}

    public void onAdShowCompleted() {}

    public void onAdCliclkCompleted() {}

    public void onAdCloseCompleted() {}

    public void onFailed(FailNotificationReason reason) {}
}
