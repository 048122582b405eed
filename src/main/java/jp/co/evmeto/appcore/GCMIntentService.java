/*
 * Receives callbacks from the Konect notifications SDK; every method only writes a trace line, so
 * no notification is shown, no screen is opened and no state changes here.
 */
package jp.co.evmeto.appcore;

import com.unicon_ltd.konect.sdk.IKonectNotificationsCallback;

import org.json.JSONObject;

public class GCMIntentService implements IKonectNotificationsCallback {
	private static final String TAG = "GCMIntentService";
	
	@Override
	public void onReady() {
		Utils.trace(TAG, "onReady() SDK初期化・ユーザー登録処理が完了しました");
	}
	@Override
	public void onNotification(String id, String message, JSONObject extra, boolean isRemote, boolean isBackground) {
		// Collects every argument into one trace line; append writes the text "null" for a null
		// id, message or extra.
		StringBuffer buf = new StringBuffer();
		buf.append("通知を受信しました ");
		buf.append("id="); buf.append(id); buf.append(", ");
		buf.append("message="); buf.append(message); buf.append(", ");
		buf.append("extra="); buf.append(extra); buf.append(", ");
		buf.append("isRemoteNotification="); buf.append(isRemote); buf.append(", ");
		buf.append("isBackground="); buf.append(isBackground);
		Utils.trace(TAG, "onNotification() " + buf.toString());
	}
	@Override
	public void onLaunchFromNotification(String id, String message, JSONObject extra) {
		Utils.trace(TAG, "onLaunchFromNotification() プッシュ通知から起動しました");
		// extra is checked first because toString() is called on it directly and a null would
		// throw.
		if (extra != null) {
			Utils.trace(TAG, "extra = " + extra.toString());
		}
	}
	@Override
	public void onLaunchFromMessage(String id, String message, JSONObject extra) {
		Utils.trace(TAG, "onLaunchFromMessage() お知らせから起動しました");
		if (extra != null) {
			Utils.trace(TAG, "extra = " + extra.toString());
		}
	}
	@Override
	public void onUpdateMessages() {
		Utils.trace(TAG, "onUpdateMessages() お知らせ一覧が更新されました");
	}
}
