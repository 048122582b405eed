/*
 * A static bridge between native code and the Android app, so every member is static.
 * create(activity) must run first: it stores the activity and its context, builds the Handler that
 * later UI work is posted to, and prepares the shared text Paint; destory releases these and nulls
 * activity_ and context_. Each posted Runnable checks those fields again, because destory can run
 * before it executes. Text and images reach native textures through one shared offscreen bitmap
 * (createCGContext, drawString or drawImage, getCGContextBitmap, then releaseCGContext), and
 * decoded images are kept in ui_images_ under ids that keep increasing. Dialog results and
 * text-field events go back to Native through EventForNative.addQueue, while preferences, HTTP
 * slots, stopwatches and sound are handled here or handed to MediaPlayers.
 */
package jp.co.evmeto.appcore.proxy;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import jp.co.evmeto.appcore.AlarmReceiver;
import jp.co.evmeto.appcore.Define;
import jp.co.evmeto.appcore.MainActivity;
import jp.co.evmeto.appcore.MainGLSurfaceView;
import jp.co.evmeto.appcore.R;
import jp.co.evmeto.appcore.Utils;
import jp.co.evmeto.appcore.inab.util.Purchase;
import jp.co.evmeto.appcore.inab.util.SkuDetails;

/**
 * Javaユーティリティ。
 * staticメンバのみで構成する。
 */
public abstract class JavaUtil {
	/** ログタグ**/
	private static final String TAG = "appcore/JavaUtil";
	
	/** テクスチャサイズw**/
	private static int CGCONTEXT_TEXTURE_WIDTH = 2048;
	/** テクスチャサイズh**/
	private static int CGCONTEXT_TEXTURE_HEIGHT = 2048;

	/** コンテキスト **/
	private static Context context_;
	/** アクティビティ **/
	private static MainActivity activity_;
	/** Systemハンドラ**/
	private static Handler handler_;
	/** Vibrator**/
	private static Vibrator vibrator_;
	/** 非同期HTTP**/
	private static AsyncHttp[] http_;
	/**メディアプレイヤー**/
	private static MediaPlayers mps = new MediaPlayers();
	/** ダイアログ**/
	private static AlertDialog alert_dialog_;
	/** ダイアログボタン選択**/
	private static int alert_dialog_select_button_index_;
	/** ダイアログフィールド1**/
	private static String alert_dialog_text_field_string_;
	/** タイプフェイス**/
	private static Typeface typeface_;
	
	/** 排他ロック用オブジェクト**/
	private static Object file_read_sync_ = new Object();
	
	/** テクスチャ生成用キャンバスのサイズ**/
	private static int cg_canvas_w_, cg_canvas_h_;
	/** テクスチャ生成用キャンバス**/
	private static Canvas cg_canvas_;
	/** テクスチャ生成用ビットマップ**/
	private static Bitmap cg_bitmap_;
	/** テクスチャ生成用キャンバスのID採番**/
	private static int cg_context_idcount_;
	/** テクスチャid idcount_マネージャ**/
	private static SparseArray<Bitmap> ui_images_ = new SparseArray<Bitmap>(); 
	/** テクスチャid idcount_**/
	private static int ui_image_idcount_;
	/** 文字描画パラメータ**/
	private static Paint draw_string_paint_;
	
	/** ストップウォッチパラメータ**/
	private static SparseArray<Long> sw_start_times_ = new SparseArray<Long>(10);
	
	/**初期化**/
	public static void create(MainActivity activity)  {
		// Nearly every other method needs this to have run first. The Handler is bound to the
		// looper of the thread that calls create, and every later posted task runs there. Both id
		// counters restart at 1 and the image map is emptied.
		activity_ = activity;
		context_ = activity_.getApplicationContext();
		handler_ = new Handler();
		vibrator_ = null;
		cg_canvas_ = null;
		cg_bitmap_ = null;
		cg_context_idcount_ = 1;
		ui_images_.clear();
		ui_image_idcount_ = 1;
		// This paint is shared by getStringWidth, getStringHeight and drawString. Each of them
		// sets the text size before it measures or draws, so none depends on the size a previous
		// call left behind.
		draw_string_paint_ = new Paint();
		draw_string_paint_.setAntiAlias(true);
		// The same bold typeface is also applied to dialog buttons and their views when a dialog
		// is shown.
		typeface_ = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		draw_string_paint_.setTypeface(typeface_);
		mps.create(activity);
	}
	/**解放**/
	public static void destory() {
		// Release runs in this order: media, HTTP slots, the open dialog, then bitmaps, and last
		// the activity and context references. Tasks posted earlier see activity_ or context_ as
		// null and do nothing.
		mps.destory();
		
		// http_ stays null if no request was ever started, so there is then nothing to cancel.
		if (http_ != null) {
			for(int i=0; i<Define.NETCONN_MAX; i++) {
				if (http_[i] != null) {
					cancelHttp(i);
				}
			}
			http_ = null;
		}
		if (alert_dialog_ != null) {
			alert_dialog_.dismiss();
		}
		cg_canvas_ = null;
		if (cg_bitmap_ != null) {
			cg_bitmap_.recycle();
			cg_bitmap_ = null;
		}
		// Every registered image is recycled, and after the clear all earlier image ids are
		// unknown.
		for(int i=0; i<ui_images_.size(); i++) {
			ui_images_.valueAt(i).recycle();
		}
		ui_images_.clear();
		typeface_ = null;
		draw_string_paint_ = null;
		activity_ = null;
		context_ = null;
	}
	/**
	 * 一時停止。
	 */
	public static void pause() {
		Utils.trace(TAG, "JU.pause");
		mps.pause();
	}
	/**
	 * 再開。
	 */
	public static void resume() {
		Utils.trace(TAG, "JU.resume");
		// context_ is null before create and after destory, so a resume outside that window does
		// not touch the players.
		if (context_ != null) {
			mps.resume();
		}
	}
	/**
	 *フォーカス変更
	 *
	 * @param hasFocus フォーカス有無
	 * @param activity アクティビティ
	 */
	public static void windowFocusChanged(boolean hasFocus, MainActivity activity) {
		
		Utils.trace(TAG, "JU.windowFocusChanged");
		
		mps.windowFocusChanged(hasFocus, activity);
	}
	
	/**
	 *バージョンを取得する。
	 */
	private static String getVersionName() {
		
		PackageManager pm = context_.getPackageManager(); 
		String version_name ="";
		try { 
			// If the package cannot be found, the trace is printed and the empty starting value is
			// returned.
			PackageInfo pi = pm.getPackageInfo(context_.getPackageName(), PackageManager.GET_ACTIVITIES);
			version_name = pi.versionName; 
		} catch (PackageManager.NameNotFoundException e) { 
			e.printStackTrace();
		}
		return version_name;
	}
	/**
	 *クライアントバージョンを取得する。
	 *
	 */
	public static String getClientVersion() {
		String vname = getVersionName();
		// Only the text before the first space is kept; for example "1.4.0 debug" becomes "1.4.0",
		// and a name with no space is returned whole.
		int separator_index = vname.indexOf(' ');
		if (separator_index != -1) {
			vname = vname.substring(0, separator_index);
		}
		return vname;
	}
	
	/**
	 * アプリケーションを終了。
	 */
	public static void terminateAppllication() {
		if (activity_ != null) {
			// Does nothing once destory has cleared activity_.
			activity_.requestFinish();
		}
	}
	
	/**
	 * 1970年から2001年までの間隔(ミリ秒)。
	 */
	private static long intervalFrom1970To2001 = 0;
	static  {
		// Both dates are parsed with the pattern they are written in and the default zone. With
		// equal offsets on both days, the zone cancels: 11323 days = 978307200000 ms.
		try {
			Date date2001 = new SimpleDateFormat("yyyy/MM/dd").parse("2001/01/01");
			Date date1970 = new SimpleDateFormat("yyyy/MM/dd").parse("1970/01/01");
			intervalFrom1970To2001 = date2001.getTime() - date1970.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	public static double timeIntervalSince2001() {
		long t_ms = (new Date()).getTime();
		// Gives seconds since the start of 2001, with the millisecond fraction kept, by
		// subtracting the interval computed in the static block.
		double t_s = (t_ms-intervalFrom1970To2001) / 1000.0;
		return t_s;
	}
	public static double timeIntervalSince1970() {
		long t_ms = (new Date()).getTime();
		// Unix time in seconds, with a millisecond fraction.
		double t_s = t_ms / 1000.0;
		return t_s;
	}
	public static int[] getTimes(double time, String timezone_name) {
		// Seconds are turned into milliseconds and any fraction below a millisecond is truncated.
		// The fields are read in the named zone, and TimeZone.getTimeZone gives GMT for an id it
		// does not recognise.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timezone_name));
		cal.setTime( new Date((long)(time*1000.0)));
		// The month is shifted by one because Calendar months start at 0. For example, time 0 in
		// "UTC" gives {1970, 1, 1, 0, 0, 0}.
		int[] times = { cal.get(Calendar.YEAR), 
						cal.get(Calendar.MONTH)+1, 
						cal.get(Calendar.DAY_OF_MONTH),
						cal.get(Calendar.HOUR_OF_DAY),
						cal.get(Calendar.MINUTE),
						cal.get(Calendar.SECOND)};
		return times;
	}
	
	public static double getTimeInterval(int year, int month, int day,int hour, int min, int sec,
										String timezone_name) {
		// This is the inverse of getTimes. The calendar starts at the current instant, so every
		// field must be set, milliseconds included. For example, 1970-01-02 00:00:00 in "UTC"
		// gives 86400.0.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timezone_name));
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month-1);
		cal.set(Calendar.DAY_OF_MONTH, day);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, min);
		cal.set(Calendar.SECOND, sec);
		// Without this line the result would carry the milliseconds of the moment the call was
		// made.
		cal.set(Calendar.MILLISECOND, 0);
		long time_millis = cal.getTimeInMillis();
		double time_seconds = time_millis * 0.001;
		return  time_seconds;
	}
	
	/**
	 * 文字列の描画幅取得。
	 * @param size_pixel サイズ
	 * @return 幅
	 */
	public static int getStringWidth(String text, int size_pixel) {
		
		draw_string_paint_.setTextSize(size_pixel);
		// The measured width is truncated to an int.
		return (int)draw_string_paint_.measureText(text);
	}
	/**
	 * 文字列の描画高さ取得。
	 * @param size_pixel サイズ
	 * @return 高さ
	 */
	public static int getStringHeight(String text, int size_pixel) {
		draw_string_paint_.setTextSize(size_pixel);
		// Line height is descent minus ascent, and ascent is negative. For example, ascent -18.5
		// and descent 4.8 give 23.3, which becomes 23. drawString uses the same line height.
		return (int)(draw_string_paint_.descent() - draw_string_paint_.ascent());
	}
	
	/**アプリケーションルートパス。
	 * 
	 * @return ディレクトリ文字列
	 */
	private static String getAppFileRootDir() {
		// The external files directory is used when available. The internal files directory is
		// used when the external one is null or the call throws.
		assert context_ != null;
		File file_dir = context_.getFilesDir();
		try {
			File ex_file_dir = context_.getExternalFilesDir(null);
			if (ex_file_dir != null) {
				file_dir = ex_file_dir;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file_dir.getPath();
	}
	
	/*
	 * 日本語判定
	 */
	public static boolean isLanguageJapanese() {
		// True only for exactly ja_JP; a bare "ja" locale or Japanese with another country gives
		// false.
		return Locale.JAPAN.equals( Locale.getDefault() );
	}
	
	/**リソースディレクトリ。
	 * 
	 * @return ディレクトリ文字列
	 */
	public static String getResourcesDir() {
		// The path is only built here; no directory is created.
		return getAppFileRootDir() + File.separator + Define.RESOURCE_DIRNAME;
	}
	/**ベーシックデータディレクトリ。
	 * 
	 * @return ディレクトリ文字列
	 */
	public static String getDocumentsDir() {
		return getAppFileRootDir() + File.separator + Define.DOCUMENT_DIRNAME;
	}
	/**ベーシックデータディレクトリ。
	 * 
	 * @return ディレクトリ文字列
	 */
	public static String getApplicationSupportDir() {
		return getAppFileRootDir() + File.separator + Define.APPSUPPORT_DIRNAME;
	}
	/**
	 * ファイル有無判定。
	 * 
	 * @param path パス
	 * @return 有無
	 */
	public static boolean isFileExist(String path) {
		File file = new File(path);
		// Returns false for directories as well as for missing paths.
		return file.exists() && file.isFile();
    }
	/**
	 * テクスチャ作成用Canvas生成。
	 * @param w 幅
	 * @param h 高さ
	 * @return ID(失敗時は-1)
	 */
	public static int createCGContext(int w, int h) {
		
		// The id is taken before the try block, so a failed attempt still advances the counter and
		// returns -1.
		int id = cg_context_idcount_;
		cg_context_idcount_++;
		
		try {
			// A single 2048×2048 ARGB bitmap is allocated on first use and reused by every later
			// context. A w or h above 2048 is effectively cut off by the bitmap's size.
			if (cg_bitmap_ == null) {
				cg_bitmap_ = 
						Bitmap.createBitmap(	CGCONTEXT_TEXTURE_WIDTH, 
											CGCONTEXT_TEXTURE_HEIGHT, 
											Bitmap.Config.ARGB_8888);
			}
			assert cg_canvas_ == null;
			cg_canvas_ = new Canvas(cg_bitmap_);
			
			// The clip limits drawing to w×h at the top-left. CLEAR fills only that clipped area
			// with transparency, so each context starts from an empty region of that size.
			cg_canvas_.clipRect(0, 0, w,h);
			cg_canvas_.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			// drawString uses cg_canvas_w_ as the width for centred and right alignment.
			cg_canvas_w_ = w;
			cg_canvas_h_ = h;
		} catch (Exception e) {
			
			id = -1;
		}
		return id;
	}
	/**
	 * Canvas解放。
	 * @param context_id id
	 */
	public static void releaseCGContext(int context_id) {
		// context_id is not consulted. Only the canvas is dropped; the bitmap stays for the next
		// createCGContext.
		assert cg_canvas_ != null;
		cg_canvas_ = null;
	}
	/**
	 * ビットマップ取得。
	 * @return ビットマップ
	 */
	public static Bitmap getCGContextBitmap(int context_id) {
		
		// Returns the shared bitmap whatever the id. Its contents stay valid until the next
		// createCGContext clears the region.
		return cg_bitmap_;
	}
	
	/**
	 * 画像生成。
	 * @param image_data 画像データ
	 * @return 画像ID
	 */
	public static int createUIImage(byte[] image_data) {
		assert image_data != null;
		assert image_data.length > 0;
		// Ids come from a counter shared with getUIImageMask and getUIImageScreen. After create
		// they start at 1, and -1 means failure.
		int id = ui_image_idcount_;
		ui_image_idcount_++;
		
		try {
			Bitmap bmp = BitmapFactory.decodeByteArray(image_data, 0, image_data.length);
			// decodeByteArray returns null for data it cannot decode. Throwing here sends that
			// case to the same catch block, which returns -1.
			if (bmp == null) {
				throw new RuntimeException("Invalid Image Data. id:"+id+", length:"+image_data.length);
			}
			ui_images_.put(id, bmp);
		} catch (Exception e) {
			id = -1;
		}
		return id;
	}
	/**
	 * 画像解放。
	 * @param image_id 画像ID
	 */
	public static void releaseUIImage(int image_id) {
		assert ui_images_.get(image_id) != null;
		// Recycles the bitmap and removes the entry. An id that is not registered leaves the map
		// unchanged.
		Bitmap bmp = ui_images_.get(image_id);
		if (bmp != null) {
			bmp.recycle();
		}
		ui_images_.remove(image_id);
	}
	/**
	 * 画像横幅。
	 * @param image_id 画像ID
	 * @return 横幅
	 */
	public static int getUIImageWidth(int image_id) {
		// The width, height, alpha and colour queries return 0 or false for an id that is not
		// registered.
		int w = 0;
		Bitmap bmp = ui_images_.get(image_id);
		if (bmp != null) {
			w = bmp.getWidth();
		}
		return w;
	}
	/**
	 * 画像高さ。
	 * @param image_id 画像ID
	 * @return 高さ
	 */
	public static int getUIImageHeight(int image_id) {
		int h = 0;
		Bitmap bmp = ui_images_.get(image_id);
		if (bmp != null) {
			h = bmp.getHeight();
		}
		return h;
	}
	/**
	 * 画像アルファ有無。
	 * @param image_id 画像ID
	 * @return アルファ有無
	 */
	public static boolean getUIImageHasAlpha(int image_id) {
		boolean a = false;
		Bitmap bmp = ui_images_.get(image_id);
		if (bmp != null) {
			a = bmp.hasAlpha();
		}
		return a;
	}
	/**
	 * 画像カラー有無。
	 * @param image_id 画像ID
	 * @return カラー有無
	 */
	public static boolean getUIImageHasColor(int image_id) {
		boolean c = false;
		Bitmap bmp = ui_images_.get(image_id);
		if (bmp != null) {
			// Only the ALPHA_8 configuration counts as having no colour.
			c = !bmp.getConfig().equals(Bitmap.Config.ALPHA_8);
		}
		return c;
	}
	/**
	 * 画像マスクパターン取得。
	 * @param image_id 画像ID
	 * @return マスクパターンID
	 */
	public static int getUIImageMask(int image_id) {
		// Builds a new image from the source image's alpha and registers it under a new id. The
		// source stays registered, and -1 is returned when image_id is unknown.
		int id = -1;
		Bitmap bmp = ui_images_.get(image_id);
		if (bmp != null) {
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			int[] bitmapBuffer = new int[w * h];
			int[] bitmapSource = new int[w * h];
			bmp.getPixels(bitmapBuffer, 0, w, 0, 0, w, h);
			for (int i = 0; i < w * h; i++) {
				// アルファ成分を反転し、RGBは白にする
				bitmapSource[i] = 0xffffffff - (bitmapBuffer[i] & 0xff000000);
			}
			Bitmap newBmp = Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.ARGB_8888);
			id = ui_image_idcount_;
			ui_image_idcount_++;
			ui_images_.put(id, newBmp);
		}
		return id;
	}
	/**
	 * スクリーン画像取得。
	 * @param x x
	 * @param y y
	 * @param w w
	 * @param h h
	 * @return スクリーンID
	 */
	public static int getUIImageScreen(int x, int y, int w, int h) {
		
		// Screen capture is a polling handshake. The first call raises v.capture and returns -1; a
		// later call, once the view has filled v.captured, registers that bitmap under a new id
		// and clears the field.
		MainGLSurfaceView v = (MainGLSurfaceView) activity_.findViewById(R.id.mainGLSurfaceView);
		
		if (v != null) {
			if (v.captured != null) {
				int id = ui_image_idcount_;
				ui_image_idcount_++;
				ui_images_.put(id, v.captured);
				v.captured = null;
				return id;
			} else if (v.capture == false) {
				v.capture = true;
			}
		}
		return -1;
	}

	/**
	 * 文字列描画。
	 * @param context_id キャンバスID
	 * @param x x
	 * @param y y
	 * @param str 文字列
	 * @param font_size サイズ
	 * @param alignment 0:左/1:中央/2:右
	 * @param r R
	 * @param g G
	 * @param b B
	 * @param a A
	 * @return 描画サイズ
	 */
	public static int[] drawString(int context_id, 
									float x, float y, 
									String str, 
									float font_size, 
									int alignment,
									float r, float g, float b, float a) {
		assert alignment >= 0 && alignment <= 2;
		// Draws on the shared canvas, so createCGContext must have been called first. context_id
		// is not consulted.
		Canvas canvas = cg_canvas_;
		assert cg_bitmap_ != null;
		int w = cg_canvas_w_;
		
		// String.split drops trailing empty strings, so "a\n" gives one line. "a\n\nb" gives three
		// lines, one of them empty.
		String[] strs = str.split("\n");
		int line = strs.length;
		
		draw_string_paint_.setTextSize(font_size);
		// Each component from 0 to 1 is scaled to 0–255 and truncated; for example 0.5 becomes
		// 127.
		draw_string_paint_.setColor(Color.argb((int)(a*255), 
								(int)(r*255), 
								(int)(g*255), 
								(int)(b*255)));
		
		float font_h = draw_string_paint_.descent() - draw_string_paint_.ascent();
		// With the baseline at minus the ascent, the top of the first line sits at y.
		float draw_y = 0.0f - draw_string_paint_.ascent(); 
		
		float[] draw_xs = new float[line];
		float[] draw_w = new float[line];
		for(int i=0; i<line; i++) {
			draw_w[i] = draw_string_paint_.measureText(strs[i]);
			switch(alignment) {
			case 0: 
				draw_xs[i] = 0.0f; 
				break;
			case 1: 
				draw_xs[i] = (w-draw_w[i])/2; 
				break;
			case 2: 
				draw_xs[i] = (w-draw_w[i]); 
				break;
			}
		}
		
		float draw_width = 0.0f;
		// Height is the line height times the line count; for example 25 × 3 = 75.
		float draw_height = font_h * line;
		
		for(int i=0; i<strs.length; i++) {
			canvas.drawText(strs[i], x+draw_xs[i], y+draw_y+font_h*i, draw_string_paint_);
			// The reported width is the rightmost extent counted from x. Right-aligned text
			// therefore reports w, and centred text includes its left offset.
			float draw_right = draw_xs[i] + draw_w[i];
			if (draw_width < draw_right) {
				draw_width = draw_right;
			}
		}
		
		// Both sizes are rounded up to whole pixels.
		return new int[]{(int)Math.ceil(draw_width), (int)Math.ceil(draw_height)};
	}
	/**
	 * 画像をキャンバスに描画し、画像を解放する。
	 * @param context_id 固定
	 * @param image_id 画像id
	 * @param scale スケール
	 */
	public static void drawImage(int context_id, int image_id, float scale) {
		
		assert ui_images_.get(image_id) != null;
		Canvas canvas = cg_canvas_;
		assert cg_bitmap_ != null;
		
		Bitmap img_bmp = ui_images_.get(image_id);
		if (img_bmp != null) {
			int img_w = img_bmp.getWidth();
			int img_h = img_bmp.getHeight();

			Rect src = new Rect(0, 0, img_w, img_h);
			// The whole image is drawn at the canvas origin, scaled on both axes; for example
			// 100×40 at scale 1.5 becomes 150×60.
			Rect dst = new Rect(0, 0, Math.round(img_w*scale), Math.round(img_h*scale));
			
			canvas.drawBitmap(img_bmp, src, dst, null);
			// After drawing, the bitmap is recycled, so this id can no longer be drawn. The map
			// entry stays until releaseUIImage.
			img_bmp.recycle();
		}
	}
	/**
	 * ネットワーク状態
	 * @return ネットワーク種別 エラー0/なし1/Wifi等2/その他3
	 */
	public static int getActiveNetwork() {
		int ret;
		try {
			// Return codes: 2 for Wi-Fi, Ethernet or WiMAX; 3 for any other connected type; 1 when
			// there is no active or connecting network; 0 when an exception occurs, such as
			// context_ being null before create.
			ConnectivityManager con_mng = (ConnectivityManager) context_.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = con_mng.getActiveNetworkInfo();
			
			if (info != null && info.isConnectedOrConnecting()) {
				switch (info.getType()) {
				case ConnectivityManager.TYPE_WIFI:
				case ConnectivityManager.TYPE_ETHERNET:
				case ConnectivityManager.TYPE_WIMAX:
					ret = 2;
					break;
				default:
				    ret = 3;
				    break;
				}
			} else {
				ret = 1;
			}
		} catch (Exception e) {
			ret = 0;
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * URLの表示。
	 * @param url URL
	 */
	public static void openURL(String url) {
		
		if (activity_ != null && handler_ != null) {
			final String _url = url;
			// The intent is started from the handler thread. The task checks activity_ again
			// because destory may run before it executes.
			handler_.post(new Runnable() { 
				public void run() { 
					if (activity_ != null) {
						Intent it = new Intent(Intent.ACTION_VIEW);
						it.setData(Uri.parse(_url));
						activity_.startActivity(it);
					}
				} 
			});
		}
		
	}
	/**
	 * ダイアログ表示。
	 * @param title タイトル
	 * @param message メッセージ
	 * @param cancel_label cancel_label
	 * @param ok_label ok_label
	 * @param indicator indicator
	 */
	public static void openDialog(	String title, 
									String message, 
									String cancel_label, 
									String ok_label, 
									boolean indicator) {
		
		Utils.trace(TAG, "openDialog("+title+", "+message+")");
		
		if (activity_ != null && handler_ != null) {
			
			//既存のダイアログを閉じる
			closeDialog(0);
			
			// Final copies are made so the posted anonymous class can capture them.
			final String _title = title;
			final String _message = message;
			final String _cancel_label = cancel_label;
			final String _ok_label = ok_label;
			
        	Runnable run = new Runnable() { 
        		public void run() {
        			
        			// A null context_ means destory ran before this task, so no dialog is built.
        			if (context_ == null) {
        				//何もしない
        			} else if (activity_ != null) {
						
						AlertDialog.Builder builder = new AlertDialog.Builder(activity_);
						if (_title != null) {builder.setTitle(_title);}
						if (_message != null) {builder.setMessage(_message);}
						// Because the dialog is not cancelable, back and outside touches do not
						// close it; only a button or closeDialog ends it.
						builder.setCancelable(false);
						
						if (_cancel_label != null) {
							builder.setNegativeButton(_cancel_label, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The button listeners only record an index. AlertDialog then
									// dismisses itself, and the dismiss listener reports the
									// index.
									alert_dialog_select_button_index_ = 0;
								} }
							);
						}
						if (_ok_label != null) {
							builder.setPositiveButton(_ok_label, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									alert_dialog_select_button_index_ = 1;
								} }
							);
						}
						final AlertDialog dialog = builder.create();
						
						//閉じられたとき
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(final DialogInterface dialog) {
								// The queued task reads the shared index at the time it runs on
								// the native side, not at the moment of dismissal.
								EventForNative.addQueue(
									new Runnable() {
										public void run() {
											Native.willDismissWithButtonIndex(alert_dialog_select_button_index_);
										} } );
								// The field is cleared only if this dialog is still the current
								// one, so a late dismissal of an older dialog keeps a newer one
								// reachable.
								if (alert_dialog_ == dialog) { alert_dialog_ = null; }
							} } );
						
						//ダイアログ開始時
						dialog.setOnShowListener(new DialogInterface.OnShowListener() {
							public void onShow(DialogInterface dialog) {
								// Applies the shared typeface to the three standard buttons and to
								// every view in the dialog window.
								Button[] buttons = {
									((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEGATIVE),
									((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE),
									((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEUTRAL) };
								for (Button btn : buttons) {btn.setTypeface(typeface_);}
								
								Window w = ((AlertDialog)dialog).getWindow();
								if (w != null) {
									Utils.setViewTypefaceChildren(context_, w.getDecorView(), typeface_);
								}
							} } );
						
						// Reset to 0, so a dismissal without a button press reports 0 unless
						// closeDialog sets another value first.
						alert_dialog_select_button_index_ = 0;
						dialog.show();
						// Assigned after show and set back to null when this dialog is dismissed,
						// unless a newer one has taken its place. closeDialog, closeIME and openIME
						// reach the open dialog through it.
						alert_dialog_ = dialog;
						// Posted like the dismiss listener, so a dialog closed just before reports
						// its dismissal first.
						handler_.post(new Runnable() { public void run() {
							EventForNative.addQueue(
								new Runnable() {
									public void run() {
										Native.willPresentAlertView();
									} } );
						} });
        			}
        		}
        	};
        	// This is posted after closeDialog's task on the same handler, so any old dialog is
        	// dismissed before the new one is built.
        	handler_.post(run);
        }
	}
	
	/**
	 * 数値入力用ダイアログ表示。
	 * @param title タイトル
	 * @param message メッセージ
	 * @param cancel_label cancel_label
	 * @param ok_label ok_label
	 */
	public static void openNumInputDialog(	String title, 
											String message, 
											String cancel_label, 
											String ok_label) {
		
		Utils.trace(TAG, "openNumInputDialog("+title+", "+message+")");
		
		if (activity_ != null && handler_ != null) {
			
			//既存のダイアログを閉じる
			closeDialog(0);
			
			final String _title = title;
			final String _message = message;
			final String _cancel_label = cancel_label;
			final String _ok_label = ok_label;
			
        	Runnable run = new Runnable() { 
        		public void run() {
        			
        			if (context_ == null) {
        				//何もしない
        			} else if (activity_ != null) {
						LayoutInflater inflater = activity_.getLayoutInflater();
						// The inflated layout must contain R.id.edit and R.id.message; both are
						// looked up here.
						View num_input_dialog = inflater.inflate(R.layout.num_input_dialog, null);
						
						final EditText edit = (EditText)num_input_dialog.findViewById(R.id.edit);
						
						AlertDialog.Builder builder = new AlertDialog.Builder(activity_);
						builder.setView(num_input_dialog);
						if (_title != null) {builder.setTitle(_title);}
						if (_message != null) {
							TextView message_view = (TextView)num_input_dialog.findViewById(R.id.message);
							message_view.setText(_message);
						}
						builder.setCancelable(false);
						
						if (_cancel_label != null) {
							builder.setNegativeButton(_cancel_label, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									alert_dialog_select_button_index_ = 0;
								} }
							);
						}
						if (_ok_label != null) {
							builder.setPositiveButton(_ok_label, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									alert_dialog_select_button_index_ = 1;
								} }
							);
						}
						final AlertDialog dialog = builder.create();
						
						//閉じられたとき
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(final DialogInterface dialog) {
								EventForNative.addQueue(
									new Runnable() {
										public void run() {
											Native.willDismissWithButtonIndex(alert_dialog_select_button_index_);
										} } );
								if (alert_dialog_ == dialog) { alert_dialog_ = null; }
							} } );
						
						//ダイアログ開始時
						dialog.setOnShowListener(new DialogInterface.OnShowListener() {
							public void onShow(DialogInterface dialog) {
								Button[] buttons = {
									((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEGATIVE),
									((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE),
									((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEUTRAL) };
								for (Button btn : buttons) {btn.setTypeface(typeface_);}
								
								Window w = ((AlertDialog)dialog).getWindow();
								if (w != null) {
									Utils.setViewTypefaceChildren(context_, w.getDecorView(), typeface_);
								}
								
								// Asks for the soft keyboard; openIME finds the field through
								// alert_dialog_.
								openIME();
							} } );
						
						alert_dialog_select_button_index_ = 0;
						// Reset to "", so getTextFieldString returns an empty string until the
						// first edit.
						alert_dialog_text_field_string_ = "";
						dialog.show();
						alert_dialog_ = dialog;
						
						//フィールド設定
						edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
							public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
								// An IME action other than unspecified, or an Enter key event,
								// counts as submitting the field.
								if ((actionId & EditorInfo.IME_MASK_ACTION) != EditorInfo.IME_ACTION_UNSPECIFIED ||
									(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
									
									//選択ボタンを決定
									if (_ok_label != null) { alert_dialog_select_button_index_ = 1; }
									else if (_cancel_label != null) { alert_dialog_select_button_index_ = 0; }
									
									//ダイアログを閉じる
									boolean result = false;
									// Calls into Native lock Native.class, so they run one at a
									// time with other code holding the same lock.
									synchronized (Native.class) {
										result = Native.textFieldShouldReturn(0);
									}
									// The dialog closes only when native code agrees. In every
									// case the action is consumed by returning true.
									if (result) { dialog.dismiss(); }
								}
								return true;
							} } );
						edit.addTextChangedListener(new TextWatcher() {
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								Utils.trace(TAG, "onTextChanged("+s.toString()+", start: "+start+", before: "+before+", count: "+count+")");
								
								boolean result = false;
								synchronized (Native.class) {
									// Native code receives field slot 0, the start, the count and
									// the whole text. If it refuses, the newly inserted range is
									// removed; typing one character at position 2 gives delete(2,
									// 3).
									result = Native.textFieldShouldChangeCharactersInRange(0, start, count, s.toString());
								}
								if (result == false) {
									Editable e = edit.getText();
									e.delete(start, start+count);
								}
							}
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
								Utils.trace(TAG, "beforeTextChanged("+s.toString()+", start: "+start+", count: "+count+", after: "+after+")");
								
								synchronized (Native.class) {
									// Each edit is bracketed: beforeTextChanged reports
									// didBeginEditing and afterTextChanged reports didEndEditing.
									Native.textFieldDidBeginEditing(0);
								}
							}
							public void afterTextChanged(Editable s) {
								Utils.trace(TAG, "afterTextChanged("+s.toString()+")");
								
								synchronized (Native.class) {
									Native.textFieldDidEndEditing(0);
								}
								
								// The latest text is kept for getTextFieldString.
								alert_dialog_text_field_string_ = s.toString();
							} } );
						
						// Posted, as in openDialog.
						handler_.post(new Runnable() { public void run() {
							EventForNative.addQueue(
								new Runnable() {
									public void run() {
										Native.willPresentAlertView();
										// Both notifications go in one queued task, so native code
										// sees them in this order.
										Native.textFieldShouldBeginEditing(0);
									} } );
						} });
						
						//入力欄にフォーカスを移す
						handler_.postDelayed( new Runnable() { public void run() {
							// The 500 ms delay gives the dialog time to lay out before the field
							// takes focus.
							edit.requestFocusFromTouch();
						} }, 500);
        			}
        		}
        	};
        	handler_.post(run);
        }
	}
	
	/**
	 * ダイアログ終了。
	 * @param select_button_index 選択ボタンのインデックス
	 */
	public static void closeDialog(int select_button_index) {
		
		if (activity_ != null && handler_ != null) {
			
			final int _select_button_index = select_button_index;
			Runnable run = new Runnable() { 
        		public void run() {
        			if (alert_dialog_ != null) {
        				// The index is stored before dismiss, so the report queued by the dismiss
        				// listener carries it. Nothing happens if no dialog is open when the task
        				// runs.
        				alert_dialog_select_button_index_ = _select_button_index;
						alert_dialog_.dismiss();
        			}
        		}
			};
        	handler_.post(run);
		}
	}
	
	/**
	 * ダイアログ入力テキスト。
	 * @return テキスト
	 */
	public static String getTextFieldString() {
		// Null before any number-input dialog, "" just after one opens, and the last edited text
		// afterwards.
		return alert_dialog_text_field_string_;
	}
	
	/**
	 * 仮想キーボードクローズ。
	 */
	public static void closeIME() {
		// Runs on the caller's thread. It does nothing when no dialog is open or the dialog has no
		// edit field, as with openDialog.
		if (alert_dialog_ != null) {
			View v = alert_dialog_.findViewById(R.id.edit);
			if (v != null) {
				InputMethodManager im = (InputMethodManager)context_.getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	/**
	 * 仮想キーボードオープン。
	 */
	public static void openIME() {
		if (alert_dialog_ != null) {
			View v = alert_dialog_.findViewById(R.id.edit);
			if (v != null) {
				InputMethodManager im = (InputMethodManager)context_.getSystemService(Context.INPUT_METHOD_SERVICE);
				im.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}
	
	/**
	 * クリップボードへコピー。
	 */
	public static void setClipboard(String str) {
		if (handler_ != null) {
			final String _str = str;
			handler_.post(new Runnable() {
				public void run() {
					if (context_ != null) {
						// The clipboard is set from the handler thread, with the clip label
						// "text".
						ClipboardManager cm = (ClipboardManager)context_.getSystemService(Context.CLIPBOARD_SERVICE); 
						ClipData clip = ClipData.newPlainText("text", _str);
						cm.setPrimaryClip(clip);
					}
			} } );
		}
	}
	
	/**
	 * ストアレビュー開始。
	 */
	public static void openReviewPage(String str) {
		if (activity_ != null && handler_ != null) {
			//URL開く
			final String _str = str;
			handler_.post(new Runnable() {
				public void run() {
					if (activity_ != null) {
						Intent it = new Intent(Intent.ACTION_VIEW);
						// str is used as the store package id. ActivityNotFoundException is
						// caught, so a device with no store app only prints a trace.
						it.setData(Uri.parse("market://details?id="+_str));
						try {
							activity_.startActivity(it);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
			} } );
		}
	}
	
	/**
	 * Get開始。
	 * @param i ID
	 * @param url パス
	 * @param range_from 読み込み範囲from
	 * @param range_to 読み込み範囲to
	 * @param timeout_sec タイムアウトの秒数
	 */
	public static boolean getHttp(int i, String url, int range_from, int range_to, int timeout_sec) {
		if (http_ == null) {
			// Slots are allocated on first use. i must be between 0 and Define.NETCONN_MAX - 1.
			http_ = new AsyncHttp[Define.NETCONN_MAX];
		}
		// Any earlier request in the same slot is cancelled, so each slot holds at most one
		// request. The new AsyncHttp is given its slot index.
		cancelHttp(i);
		http_[i] = new AsyncHttp(context_, i);
		// Returns whatever AsyncHttp.get returns for starting the request.
		return http_[i].get(url, range_from, range_to, timeout_sec);
	}
	
	/**
	 * Post開始。
	 * @param i ID
	 * @param url パス
	 * @param data 送信データ
	 * @param timeout_sec タイムアウトの秒数
	 */
	public static boolean postHttp(int i, String url, byte[] data, int timeout_sec) {
		if (http_ == null) {
			http_ = new AsyncHttp[Define.NETCONN_MAX];
		}
		cancelHttp(i);
		http_[i] = new AsyncHttp(context_, i);
		return http_[i].post(url, data, timeout_sec);
	}
	
	/**
	 * Http通信 キャンセル
	 * @param i ID
	 */
	public static void cancelHttp(int i) {
		// Allocates the array when needed, so cancelling works even before any request has been
		// made.
		if (http_ == null) {
			http_ = new AsyncHttp[Define.NETCONN_MAX];
		}
		if (http_[i] != null) {
	    	http_[i].cancel();
	    	http_[i] = null;
	    }
	}
	
	/**
	 * バイブ（何もしない）。
	 * @param ms ミリ秒
	 */
	public static void vibrate(int ms) {
	}
	
	/**
	 * 課金情報取得。
	 * @param items_stream アイテム情報
	 */
	public static void requestProductData(String items_stream) {
		
		if (activity_ != null && items_stream != null) {
			// Item ids are separated by "/"; for example "a/b" becomes {"a", "b"}.
			String[] items = items_stream.split("/");
			activity_.requestProductData(items);
		}
	}
	/**
	 * 課金実行。
	 * @param item アイテム
	 * @param id ID
	 */
	public static void purchase(String item, String id) {
		
		if (activity_ != null && item != null && id != null) {
			activity_.purchase(item, id);
		}
	}
	/**
	 * 課金成功確認を送信する。
	 * @param receite JSON
	 */
	public static void consumePurchase(String receite) {
		
		if (activity_ != null) {
			activity_.consumePurchase(receite);
		}
	}
	/**
	 * 未処理の課金情報を取得する。
	 * @return JSON
	 */
	public static String resumeReceite() {
		
		String receite = null;
		if (activity_ != null) {
			receite = activity_.resumeReceite();
		}
		return receite;
	}
	/**
	 * 課金アイテム名称取得。
	 * @param index インデックス
	 * @return 名称
	 */
	public static String getProductItemName(int index) {
		
		String name = null;
		if (activity_ != null) {
			SkuDetails details = activity_.getProductItemSkuDetail(index);
			
			//(app_name)を消す
			name = details.getTitle();
			
			// Cuts the title at the first " (" along with the text after it; for example "100
			// Coins (Sample)" becomes "100 Coins".
			int app_index = name.indexOf(" (");
			if (app_index != -1) {
				name = name.substring(0, app_index);
			}
		}
		return name;
	}
	/**
	 * 課金アイテム値段取得。
	 * @param index インデックス
	 * @return 値段
	 */
	public static String getProductItemPrice(int index) {
		
		String price = null;
		if (activity_ != null) {
			SkuDetails details = activity_.getProductItemSkuDetail(index);
			price = details.getPrice();
		}
		return price;
	}

	/**
	 * UUID取得。
	 * @return UUID
	 */
	public static String genUUID() {
		String uuid = UUID.randomUUID().toString();
		Utils.trace(TAG, "genUUID() uuid: "+uuid);
		return uuid;
	}
	
	//環境設定ファイルロック
	private static Object sync_pref = new Object();
	/**
	 * 環境設定ファイルの設定。
	 * @param key キー
	 * @param value 値
	 */
	public static void putPreferencesString(String key, String value) {
		if (context_ != null) {
			// A single lock serialises every read and write of the preferences file made here.
			synchronized(sync_pref) {
				try {
					SharedPreferences sp = context_.getSharedPreferences(Define.PREFERENCES_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor e = sp.edit();
					e.putString(key, value);
					// commit writes synchronously before the lock is released.
					e.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 環境設定ファイルの値の取得。
	 * @param key キー
	 * @return 値
	 */
	public static String getPreferencesString(String key) {
		
		String s = null;
		if (context_ != null) {
			synchronized(sync_pref) {
				try {
					SharedPreferences sp = context_.getSharedPreferences(Define.PREFERENCES_NAME, Context.MODE_PRIVATE);
					// Null when the key is absent or the read throws.
					s = sp.getString(key, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return s;
	}
	
	/**
	 * 購入ログを取得。
	 * @return ログ
	 */
	public static String getPurchaseLog() {
		return getPreferencesString("purchase_log");
	}
    
    /**
     * 購入ログを追加。
     * @param part1 部品
     * @param part2 部品
     * @param part3 部品
     * @param part4 部品
     */
	public static void putPurchaseLog(String part1, String part2, String part3, String part4) {
    	
    	// Timestamp pattern with milliseconds and a numeric zone offset such as +0900.
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS Z", Locale.JAPANESE);
		Date now_date = new Date();
		String now_date_str = formatter.format(now_date);
		
		StringBuilder add_str = new StringBuilder(1024);
		add_str.append(now_date_str);
		// A null part is skipped together with its comma.
		if (part1 != null) { add_str.append(",").append(part1); }
		if (part2 != null) { add_str.append(",").append(part2); }
		if (part3 != null) { add_str.append(",").append(part3); }
		if (part4 != null) { add_str.append(",").append(part4); }
		add_str.append(';');
		
		String src_str = getPurchaseLog();
		// The log is capped at 10240 characters. If the stored log plus the new entry would exceed
		// that, the entry is dropped with a warning and the stored log stays as it was; for
		// example 10200 stored plus 60 new is dropped.
		if (src_str != null && src_str.length()+add_str.length() > 10240) {
			Utils.warn(TAG, "[WARNING] purchase log size over. length: "+src_str.length());
		} else {
			StringBuilder str = new StringBuilder();
			if (src_str != null) {
				// Entries are joined with a newline, and each entry ends with ';'.
				str.append(src_str).append("\n");
			}
			str.append(add_str);
			
			putPreferencesString("purchase_log", str.toString());
		}
	}
	
	/**
	 * 購入ログをクリア。
	 */
	public static void clearPurchaseLog() {
		// Storing null removes the key, so getPurchaseLog returns null afterwards.
		putPreferencesString("purchase_log", null);
	}

	/**
	 * レシートからOrderIDを取得。
	 * @param receite レシート
	 * @return OrderID
	 */
	public static String getPurchaseOrderId(String receite) {

		String id = null;
		try {
			// Parses the receipt through Purchase. On any parse error the trace is printed and
			// null is returned.
			Purchase parse = new Purchase(null, receite, null);
			id = parse.getOrderId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
	
	/**
	 * 通知をキャンセル
	 */
	public static void cancelAllNotifications() {
		
		if (handler_ != null) {
			handler_.post(new Runnable() { public void run() {
				// Checks again because destory may have run before the task.
				if (handler_ != null && activity_ != null) {
					AlarmReceiver.cancelAll(activity_);
				}
			} } );
		}
	}
	
	/**
	 * 通知開始
	 * @param time 時間(second)
	 * @param timezone_name TimeZone ID(Asia/Tokyo)
	 * @param txt テキスト
	 */
	public static void scheduleNotification(double time, String timezone_name, String txt) {
		
		if (handler_ != null) {
			// Setting the calendar's zone does not change the instant: time_ms is simply time ×
			// 1000, truncated.
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timezone_name));
			cal.setTimeInMillis((long)(time*1000.0));
			final long time_ms = cal.getTimeInMillis();
			handler_.post(new Runnable() { public void run() {
				if (handler_ != null && activity_ != null) {
					AlarmReceiver.setAlarmDelayedNotification(activity_, time_ms, txt, AlarmReceiver.NOTIFICATION_ID_LOCAL);
				}
			} } );
		}
	}
	
	/**
	 * 時間計測スタート
	 * @param id ID
	 */
	public static void startSW(int id) {
		sw_start_times_.put(id, 0L);
		long start_time = System.nanoTime();
		// Stores the start time in nanoseconds under this id, replacing any earlier value.
		sw_start_times_.put(id, start_time);
	}
	
	/**
	 * 時間計測経由
	 * @param id ID
	 * @return ナノ秒
	 */
	public static long splitSW(int id) {
		long end_time = System.nanoTime();
		// Elapsed nanoseconds since startSW. An id that was never started gives null, and unboxing
		// it throws NullPointerException.
		long start_time = sw_start_times_.get(id);
		long time = end_time - start_time;
		return time;
	}
	
	/**
	 * 時間計測ストップ
	 * @param id ID
	 * @return ナノ秒
	 */
	public static long stopSW(int id) {
		long end_time = System.nanoTime();
		long start_time = sw_start_times_.get(id);
		long time = end_time - start_time;
		
		// The start time is replaced by the elapsed time, so getSW returns the duration after
		// stopSW but the raw start time before it.
		sw_start_times_.put(id, time);
		return time;
	}
	
	/**
	 * 時間計測ゲット
	 * @param id ID
	 * @return ナノ秒
	 */
	public static long getSW(int id) {
		return sw_start_times_.get(id);
	}
	
	//メディアプレイヤー
	/**
	 * 音停止。
	 */
	public static void stopAllMedia() {
		mps.stopAllMedia();
	}
	/**
	 * MediaPlayer生成。
	 * @param name 名称
	 * @return ID
	 */
	public static int createMediaPlayer(String name) {
		// Shares its lock with loadSoundPool, so player creation and sound loading never run at
		// the same time through these methods.
		synchronized(file_read_sync_) {
			return mps.createMediaPlayer(name);
		}
	}
	/**
	 * MediaPlayer破棄。
	 * @param id ID
	 */
	public static void releaseMediaPlayer(int id) {
		mps.releaseMediaPlayer(id);
	}
	/**
	 * MediaPlayer準備開始（何もしない）。
	 * @param id ID
	 */
	public static void prepareMediaPlayer(int id) {
	}
	/**
	 * MediaPlayer再生。
	 * @param id ID
	 */
	public static void startMediaPlayer(int id) {
		mps.startMediaPlayer(id);
	}
	/**
	 * MediaPlayer停止。
	 * @param id ID
	 */
	public static void stopMediaPlayer(int id) {
		mps.stopMediaPlayer(id);
	}
	/**
	 * MediaPlayer一時停止。
	 * @param id ID
	 */
	public static void pauseMediaPlayer(int id) {
		mps.pauseMediaPlayer(id);
	}
	/**
	 * MediaPlayer再生中。
	 * @param id ID
	 * @return 再生中有無
	 */
	public static boolean isPlayingMediaPlayer(int id) {
		return mps.isPlayingMediaPlayer(id);
	}
	/**
	 * ループ設定。
	 * @param id ID
	 * @param looping ループ
	 */
	public static void setLoopMediaPlayer(int id, boolean looping) {
		mps.setLoopMediaPlayer(id, looping);
	}
	/**
	 * 音量設定。
	 * @param id ID
	 * @param vol 音量
	 */
	public static void setVolumeMediaPlayer(int id, float vol) {
		mps.setVolumeMediaPlayer(id, vol);
	}
	
	/**
	 * SoundPool生成。
	 * @param name 名称
	 * @param max 容量
	 * @return ID
	 */
	public static int loadSoundPool(String name, int max) {
		synchronized(file_read_sync_) {
			return mps.loadSoundPool(name, max);
		}
	}
	/**
	 * SoundPool再生。
	 * @param soundId Id
	 * @param vol 音量
	 * @param loop ループ
	 */
	public static void playSoundPool(int soundId, float vol, int loop) {
		mps.playSoundPool(soundId, vol, loop);
	}
	/**
	 * 音量設定。
	 * @param soundId ID
	 * @param vol 音量
	 */
	public static void setVolumeSoundPool(int soundId, float vol) {
		mps.setVolumeSoundPool(soundId, vol);
	}
	/**
	 * ループ設定。
	 * @param soundId ID
	 * @param loop ループ
	 */
	public static void setLoopSoundPool(int soundId, int loop) {
		mps.setLoopSoundPool(soundId, loop);
	}
	/**
	 * SoundPool開放。
	 * @param soundId ID
	 */
	public static void unloadSoundPool(int soundId) {
		mps.unloadSoundPool(soundId);
	}
	/**
	 * SoundPool再生中。
	 * @param soundId ID
	 * @return 再生中有無
	 */
	public static boolean isPlayingSoundPool(int soundId) {
		return mps.isPlayingSoundPool(soundId);
	}
	
	/**
	 * SDK初期化
	 */
	public static void initSDK() {
		
		if (activity_ != null && handler_ != null) {
			handler_.post(new Runnable() { 
				public void run() {
					if (activity_ != null) {
						activity_.initSDK();
					}
				} 
			});
		}
	}
	
	/** 
	 * Ad初期化
	 */
	public static void initAd(int[] data) {
		
		if (activity_ != null && handler_ != null) {
			final int[] _data = data;
			handler_.post(new Runnable() { 
				public void run() {
					if (activity_ != null) {
						activity_.initAd(_data);
					}
				} 
			});
		}
	}
	
	/** 
	 * ビュー位置設定（広告関連）
	 */
	public static void setAdRect(int num, int x, int y, int w, int h) {
		
		if (activity_ != null && handler_ != null) {
			final int _num = num;
			final int _x = x;
			final int _y = y;
			final int _w = w;
			final int _h = h;
			handler_.post(new Runnable() { 
				public void run() {
					if (activity_ != null) {
						activity_.setAdRect(_num, _x, _y, _w, _h);
					}
				} 
			});
		}
	}
	
	/** 
	 * インタースティシャル広告用のDispフラグ取得 (0:NONE,1:Disp)
	 * @param adtype(未使用)
	 * @return int 0:表示データ無し 1:表示データ在り
	 */	
	public static int adInterstitialDisp(int adtype) {
		// Returns 1 if any one of the four activity flags is set, otherwise 0.
		int nRet = 0;
		if (activity_ != null) {
			if (activity_.interstitialNendDisp ||
				activity_.interstitialIMobileDisp ||
				activity_.interstitialAdfuriDisp ||
				activity_.interstitialAMoAdDisp) {
				nRet = 1; 
			}
		}
		
		return nRet;
	}
	
	/** 
	 * MOVIE広告用Dispフラグ取得
	 * Adfuri用にはActivity中のフラグを返す。
	 * @param adtype(未使用)
	 * @return フラグ
	 * 					bit0:Adfuri用呼び出しフラグ(1)
	 * 					bit1:Adfuri用Comp有無(2)
	 * 					bit2:Adfuri用Load終わり(4)
	 * 					bit3:Adfuri用Finish(8)
	 */
	public static int adMovieDisp(int adtype) {
		// Adds the bit values of the set flags; for example, called and loaded but not complete or
		// finished gives 1 + 4 = 5.
		int nRet = 0;
		if (activity_ != null) {
			if (activity_.movieAdfuriDisp)	// Adfuri用呼び出しフラグ
			{ nRet++; }
			if (activity_.movieDispComp)	// Adfuri用Comp有り
			{ nRet+=2; }
			if (activity_.movieAdfuriLoaded)// AdFuri用Load終わり
			{ nRet+=4; }
			if (activity_.movieAdfuriFinish)// AdFuri用Finish
			{ nRet+=8; }
		}
		return nRet;
	}	
	
	/** 
	 * LinkビューアドセンスDisp
	 */
	public static void adSenseCtrlDisp(int adtype, int disp) {
		
		if (activity_ != null && handler_ != null) {
			final int _adtype = adtype;
			final int _disp = disp;
			handler_.post(new Runnable() { 
				public void run() {
					if (activity_ != null) {
						activity_.adSenseCtrlDisp(_adtype, _disp);
					}
				} 
			});
		}
	}
	
	/** 
	 * LinkビューアドセンスControl
	 */
	public static void adSenseCtrl(int type) {
		
		if (activity_ != null && handler_ != null) {
			//adSense
			final int _type = type;
			handler_.post(new Runnable() { 
				public void run() {
					if (activity_ != null) {
						activity_.adSenseCtrl(_type);
					}
				} 
			});
		}
	}
	
	/** 
	 * Google Analytics送信
	 * スクリーン名　アクション名
	 */
	public static void sendGoogleAnalytics(String scr, String act) {
		
		if (activity_ != null && handler_ != null) {
			//sendGoogleAnalytics
			final String _scr = scr;
			final String _act = act;
			handler_.post(new Runnable() { 
				public void run() {
					if (activity_ != null) {
						activity_.sendGoogleAnalytics(_scr, _act);
					}
				} 
			});
		}
	}
	
	/** 
	 * Facebook送信
	 */
	public static void sendFacebook(String txt, String url, int img) {
		
		if (activity_ != null && handler_ != null) {
			//sendFacebook
			final String _txt = txt;
			final String _url = url;
			// The image leaves the map here. The posted task owns it and recycles it after handing
			// it to the activity, or recycles it alone if the activity is already gone.
			final Bitmap _bitmap = ui_images_.get(img);
			ui_images_.remove(img);
			handler_.post(new Runnable() { 
				public void run() {
					if (activity_ != null) {
						activity_.sendFacebook(_txt, _url, _bitmap);
					}
					if(_bitmap != null) {_bitmap.recycle();}
				} 
			});
		}
	}
	
	/** 
	 * Twitter送信
	 */
	public static void sendTwitter(String txt, String url, int img) {
		
		if (activity_ != null && handler_ != null) {
			//sendTwitter
			final String _txt = txt;
			final String _url = url;
			// Same ownership transfer as in sendFacebook: removed now, recycled once the task has
			// run.
			final Bitmap _bitmap = ui_images_.get(img);
			ui_images_.remove(img);
			handler_.post(new Runnable() { 
				public void run() {
					if (activity_ != null) {
						activity_.sendTwitter(_txt, _url, _bitmap);
					}
					if(_bitmap != null) {_bitmap.recycle();}
				} 
			});
		}
	}
	
	/** 
	 * アプリインストールの確認
	 */
	public static boolean isAppliInstalled(String scheme) {
		Utils.trace(TAG, "isAppliInstalled:["+scheme+"]");
		boolean ret = false;
		
		if (activity_ != null && handler_ != null) {
			try {
				// scheme is looked up as a package name; true only if the package manager finds
				// it. The result is false when activity_ or handler_ is null.
				activity_.getPackageManager().getApplicationInfo(scheme, PackageManager.GET_META_DATA);
				ret = true;
				Utils.trace(TAG, "found:["+scheme+"]");
			} catch (PackageManager.NameNotFoundException e) {
				Utils.trace(TAG, "not found:["+scheme+"]");
			}
		}
		
		return ret;
	}
}
