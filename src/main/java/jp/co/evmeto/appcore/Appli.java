/*
 * Sets up the app process: onCreate initializes the push notification SDK with the application,
 * and getTracker lazily creates and caches one Analytics tracker per TrackerName.
 */
package jp.co.evmeto.appcore;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.unicon_ltd.konect.sdk.KonectNotificationsAPI;

import java.util.HashMap;

/**
 * アプリケーション。プッシュ通知SDKの初期化と、Analyticsのトラッカーを保持する。
 */
public class Appli extends Application {

	public enum TrackerName {
		APP_TRACKER,	// アプリ用トラッカー
	}

	private final HashMap<TrackerName, Tracker> trackers_ = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		// プッシュ通知SDK初期化（コールバックはアプリパッケージのGCMIntentService）
		KonectNotificationsAPI.initialize(this);
	}

	/**
	 * Synchronized so that concurrent first calls for a name create only one tracker; every name
	 * is created with the same tracking ID.
	 */
	public synchronized Tracker getTracker(TrackerName name) {
		if (!trackers_.containsKey(name)) {
			trackers_.put(name, GoogleAnalytics.getInstance(this).newTracker("YOUR_GA_TRACKING_ID"));
		}
		return trackers_.get(name);
	}
}
