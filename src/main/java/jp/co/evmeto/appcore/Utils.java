/*
 * Static helpers for the app: logging wrappers of which only err writes anything, hex and Base64
 * conversion, MD5 digests, Blowfish encryption with keys the caller supplies, display rotation
 * queries, typeface assignment over a view tree, and building a launch Intent for this package.
 * The md5 overloads all funnel into the stream version, which calls bytesToString only to build
 * its trace text. getRunIntent gets its target class from getLauncherActivityName. No method keeps
 * state between calls.
 */
package jp.co.evmeto.appcore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

	private static String TAG = "appcore/Utils";

	/**
	 * トレース出力。このビルドでは何も出力しません
	 */
	public static void trace(String tag, String msg)
	{
	}

	public static void trace(String msg)
	{
	}

	public static void warn(String tag, String msg)
	{
	}
	
	/**
	 * Unlike trace and warn, this wrapper always reaches Log.e, so error messages are the only
	 * output these wrappers produce.
	 */
	public static void err(String tag, String msg)
	{
		Log.e(tag, msg);
	}
	
	/**
	 * パレントを辿って対象IDのViewGroupを取得
	 */
	public static ViewGroup findViewByIdUP(View view, int id)
	{
		try {
			if(view == null) return null;
			// The search starts at the parent, so the view itself is never matched even if it
			// carries the id.
			ViewGroup cur = (ViewGroup)view.getParent();
			while(cur != null){
				if(cur.getId() == id) break;
				cur = (ViewGroup)cur.getParent();
			}
			// Null comes back when the chain ends without a match. If a parent is not a ViewGroup,
			// as at the top of an attached hierarchy, the cast throws and the catch below also
			// yields null.
			return cur;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 文字列の末尾のスペースを削除し、それ以外のスペースを保存した文字列を取得する
	 * @return 末尾のスペースを削除した文字列
	 */
	public static String trimTrail(String str)
	{
		int last = str.length();
		// Only the space character counts, so a tab stops the scan. Example: "ab  " has length 4;
		// the loop drops indices 3 and 2, stops at 'b' and gives "ab". An empty or all-space
		// string gives "".
		for(int i = str.length()-1; i >= 0; i--){
			if(str.charAt(i) != ' ') break;
			last--;
		}
		return str.substring(0, last);
	}
	
	/**
	 * バイト配列の内容を文字列に変換
	 */
	public static String bytesToString(byte[] array)
	{
		final int array_length = array.length;
		final StringBuffer hexString = new StringBuffer(array_length * 2);
		for(int i=0; i<array_length; i+=1){
			int value = array[i];
			// The byte is sign-extended to int, so the mask keeps only the high nibble. For byte
			// -1 (value 0xFFFFFFFF), >>>4 & 0x0F is 15, which forDigit turns into lowercase 'f',
			// so the pair is "ff".
			hexString.append(Character.forDigit(value >>> 4 & 0x0F, 16));
			hexString.append(Character.forDigit(value & 0x0F, 16));
		}
		return hexString.toString();
	}
	
	/**
	 * 文字列のMD5を計算する
	 */
	public static byte[] md5(String src)
	{
		// getBytes uses the platform default charset, so the digest of non-ASCII text depends on
		// that charset.
		return md5(src.getBytes());
	}
	
	/**
	 * 配列のMD5を計算する
	 */
	public static byte[] md5(byte[] src)
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(src);
		return md5(bais);
	}
	
	/**
	 * ストリームのMD5を計算する
	 */
	public static byte[] md5(InputStream src)
	{
		byte[] dst = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// The stream is read in 32 KiB chunks until read returns -1, and it is left open for
			// the caller to close.
			byte[] buf = new byte[0x8000];
			while(true){
				int size = src.read(buf);
				if(size == -1) break;
				digest.update(buf, 0, size);
			}
			// On NoSuchAlgorithmException or IOException dst stays null, so callers must handle a
			// null result.
			dst = digest.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Utils.trace(TAG, "md5 dst:" + (dst != null ? Utils.bytesToString(dst) : null));
		return dst;
	}
	
	public static String encodeBase64(byte[] src)
	{
		// Base64.DEFAULT breaks the output into lines of 76 characters, each ending in a newline;
		// decodeBase64 accepts that form.
		return Base64.encodeToString(src, Base64.DEFAULT);
	}
	
	public static byte[] decodeBase64(String src)
	{
		return Base64.decode(src, Base64.DEFAULT);
	}

	@SuppressLint("TrulyRandom")
	public static byte[] encodeBlowfish(byte[] key, byte[] src)
	{
		SecretKeySpec sksSpec = new SecretKeySpec(key, "Blowfish");
		byte[] enc = null;
		try {
			// Only the algorithm name is given, so mode and padding come from the provider's
			// defaults. Any exception, including a key length Blowfish rejects, is caught and
			// gives null.
			Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(Cipher.ENCRYPT_MODE, sksSpec);
			enc = cipher.doFinal(src);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return enc;
	}

	public static byte[] decodeBlowfish(byte[] key, byte[] src)
	{
		SecretKeySpec sksSpec = new SecretKeySpec(key, "Blowfish");
		byte[] dec = null;
		try {
			// Only data produced by encodeBlowfish with the same key and provider defaults
			// decodes; any exception gives null.
			Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(Cipher.DECRYPT_MODE, sksSpec);
			dec = cipher.doFinal(src);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dec;
	}
	
	/**
	 * ディスプレイ回転ロック状態を取得
	 */
	public static boolean isDisplayRotationLock(Context context)
	{
		boolean rotation_lock = false;
		try {
			// ACCELEROMETER_ROTATION is 0 when auto-rotate is off, so true means rotation is
			// locked. If the setting is missing, the method returns false.
			rotation_lock = Settings.System.getInt(context.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION) == 0;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return rotation_lock;
	}
	
	/**
	 * ディスプレイの標準回転位置に対して反転しているか判定
	 * @return 反転している場合はtrue
	 */
	public static boolean isDisplayReverse(Context context)
	{
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		boolean ret = false;
		// ROTATION_180 and ROTATION_270 count as reversed and 0 and 90 do not; any other value
		// leaves false.
		switch(wm.getDefaultDisplay().getRotation()){
		case Surface.ROTATION_0: ret = false; break;
		case Surface.ROTATION_90: ret = false; break;
		case Surface.ROTATION_180: ret = true; break;
		case Surface.ROTATION_270: ret = true; break;
		}
		return ret;
	}

	/**
	 * ViewのTypefaceを設定する
	 * @param context Activity context
	 * @param v 設定するView
	 * @param tp 設定するTypeface
	 */
	public static void setViewTypeface(Context context, View v, Typeface tp) {
		// EditText and Button both extend TextView, so this first branch already handles them.
		// Views that are not TextViews are left unchanged.
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			tv.setTypeface(tp);
		} else if (v instanceof EditText) {
			EditText et = (EditText) v;
			et.setTypeface(tp);
		} else if (v instanceof Button) {
			Button bt = (Button) v;
			bt.setTypeface(tp);
		}

	}

	/**
	 * 子Viewを含めたViewのTypefaceを設定する
	 * @param context Activity context
	 * @param v 親Viewから階層を下がって設定する
	 * @param tp 設定するTypeface
	 */
	public static void setViewTypefaceChildren(Context context, View v, Typeface tp) {
		if (context == null || v == null || tp == null) {
			return;
		}
		// Recurses depth-first through nested ViewGroups and sets the typeface on each leaf. A
		// root that is not a ViewGroup is set directly.
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				View child = vg.getChildAt(i);
				if (child ==null) {
					continue;
				}
				if (child instanceof ViewGroup) {
					setViewTypefaceChildren(context, child, tp);
				} else {
					setViewTypeface(context, child, tp);
				}
			}
		} else {
			setViewTypeface(context, v, tp);
		}
	}

	/**
	 * アプリ起動用Intentを取得します
	 * @return 起動Intent
	 */
	public static Intent getRunIntent(Context context)
	{
		Intent it = new Intent(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		it.setClassName(context.getPackageName(), Utils.getLauncherActivityName(context));
		// FLAG_ACTIVITY_NEW_TASK lets the Intent be started from a non-Activity context.
		// RESET_TASK_IF_NEEDED brings an existing task to the front in its reset state.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return it;
	}
	
	/**
	 * アプリのランチャーActivity名を取得します
	 * @return 起動アクティビティ名 取得できなかった場合はnull
	 */
	public static String getLauncherActivityName(Context context)
	{
		final Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.setPackage(context.getPackageName());
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> resolve_info_list =  context.getPackageManager().
				queryIntentActivities(intent, 0);
		// When several activities are declared as launchers, the first match is used. An empty
		// list gives null, which getRunIntent passes on to setClassName.
		return (resolve_info_list.size() > 0)? resolve_info_list.get(0).activityInfo.name: null;
	}

}
