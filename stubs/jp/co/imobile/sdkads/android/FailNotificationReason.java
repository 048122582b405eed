package jp.co.imobile.sdkads.android;

/** Stand-in for the i-mobile failure reason; the stand-in never fails, so it has no constants. */
public enum FailNotificationReason {
}
