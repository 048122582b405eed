/*
 * Hosts a native game engine inside an OpenGL surface view and ties it to the Android lifecycle,
 * in-app billing, several ad SDKs, analytics and share intents. The lifecycle callbacks update the
 * pause_, surface_pause_ and destroy_ flags so that Native gets each launch, become-active,
 * resign-active and terminate call once per transition. Billing replies and product lists go back
 * to native code through EventForNative's queue. A receipt backup is kept in preferences so an
 * unconsumed purchase can still be found. Each ad slot is filled by the network whose kind code
 * initAd receives. Icon positions use the scale and offset that initSDK measures, so initSDK
 * should run before initAd.
 */
package jp.co.evmeto.appcore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyConnectFlag;
import com.unicon_ltd.konect.sdk.KonectNotificationsAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.evmeto.appcore.inab.util.IabException;
import jp.co.evmeto.appcore.inab.util.IabHelper;
import jp.co.evmeto.appcore.inab.util.IabResult;
import jp.co.evmeto.appcore.inab.util.Inventory;
import jp.co.evmeto.appcore.inab.util.Purchase;
import jp.co.evmeto.appcore.inab.util.SkuDetails;
import jp.co.evmeto.appcore.proxy.EventForNative;
import jp.co.evmeto.appcore.proxy.JavaUtil;
import jp.co.evmeto.appcore.proxy.Native;
import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileIconParams;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;
import jp.tjkapp.adfurikunsdk.AdfurikunIntersAd;
import jp.tjkapp.adfurikunsdk.AdfurikunLayout;
import jp.tjkapp.adfurikunsdk.OnAdfurikunIntersAdFinishListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieRewardListener;
import jp.tjkapp.adfurikunsdk.moviereward.MovieRewardData;

import net.nend.android.NendAdIconLayout;
import net.nend.android.NendAdInterstitial;
import net.nend.android.NendAdView;

public class MainActivity extends Activity {
	private static String TAG = "appcore/MainActivity";

	static {
		// Loaded in the static initializer, so the JNI library is present before any Native method
		// runs, including Native.Init in onCreate.
		System.loadLibrary("jniproxy");
	}

	// インタースティシャル広告の設定値
	public static final int INTERSAD_DEFAULT_FREQUENCY = 1;
	/**
	 * These three values go unchanged to AdfurikunIntersAd.addIntersAdSetting in
	 * initAdfuriInterstitial, as its frequency, max and title bar text arguments.
	 */
	public static final int INTERSAD_DEFAULT_MAX = 0;
	public static final String INTERSAD_TITLEBAR_TEXT = "おすすめアプリ";

	// 現在のアプリケーション表示
	private int ui_visibility_flags_;

	// ポーズ状態
	private boolean pause_;
	// サーフェスポーズ状態
	private boolean surface_pause_;
	// 終了済状態
	private boolean destroy_;
	// フォント
	private Typeface typeface_;

	// サーフェスビュー
	private MainGLSurfaceView surfaceView_;

	// Firebase Analytics
	public FirebaseAnalytics firebase_analytics;

	// Local Receie保存アクセス排他保護
	private Object sync_local_receite = new Object();
	// Local Receipt使用中フラグ
	private boolean is_used_local_receite = false;

	// アプリ内課金
	private static final int PURCHASE_REQUEST_CODE = 100001;
	/**
	 * Created in onCreate. doDestroy disposes it and sets it to null. The listeners, purchase,
	 * consumePurchase, resumeReceite and onActivityResult all check it for null first;
	 * requestProductData relies on its catch block instead.
	 */
	private IabHelper iabhelper_;
	// 利用可能なSkuDetail
	private ArrayList<SkuDetails> enable_sku_details_;
	/**
	 * Called when a purchase flow ends. On failure, native code gets the response code and
	 * message. On success, the receipt is built and saved locally before native code is told, so
	 * resumeReceite can recover it if the store inventory later lists nothing.
	 */
	private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener =new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(final IabResult result, final Purchase info) {
			// Drops results that arrive after doDestroy has disposed the helper.
			if (iabhelper_ != null) {
				// info can be null on a failed purchase, so the order id is read only when info is
				// present.
				JavaUtil.putPurchaseLog("responce request purchase", info != null ? info.getOrderId() : null, ""+result.isSuccess(), null);
		    	if (result.isFailure()) {
		    		Utils.trace(TAG, "purchase failure!! result: " + result.toString());
		    		EventForNative.addQueue(new Runnable() {
		    			@Override
		    			public void run() {
		    				Native.purchaseDidFailWithError(result.getResponse(), result.getMessage());
		    			}
		    		});
		    	} else {
		    		Utils.trace(TAG, "purchase success!! result: " + result.toString() + ", json:" + info.getOriginalJson() + ", signature:" + info.getSignature());
		    		// レシート文字列作成
		    		final StringBuilder receiptBuilder = new StringBuilder();
		    		// Receipt layout is the original JSON, then the separator &&&&, then the
		    		// signature. For example, JSON J and signature S become J&&&&S, the same
		    		// format resumeReceite builds from the inventory.
		    		receiptBuilder.append(info.getOriginalJson());
		    		receiptBuilder.append("&&&&");
		    		receiptBuilder.append(info.getSignature());
		    		// ローカルに保存
		    		saveLocalReceite(receiptBuilder.toString());
		    		// ネイティブに通知
		    		EventForNative.addQueue(new Runnable() {
		    			@Override
		    			public void run() {
		    				// Sends native code the same string that was just saved to the local
		    				// backup.
		    				Native.purchaseDidFinish(receiptBuilder.toString());
		    			}
		    		});

		    	}
		    	// Runs on success and on failure. Its flags make it do nothing if the activity has
		    	// already resumed.
		    	doResume();
			}
		}
	};

	/**
	 * Called both by consumeAsync and by consumePurchase's catch block. The catch block passes a
	 * null purchase and a result with code -1008. Failure only shows a toast with the result text,
	 * and doResume runs in either case.
	 */
	private IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	    @Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			JavaUtil.putPurchaseLog("responce consume purchase", purchase != null ? purchase.getOrderId() : null, ""+result.isSuccess(), null);
	    	// アプリ再開へ
	        if (result.isFailure()) {
	            // The toast is the only failure handling. The purchase stays unconsumed, and the
	            // local backup was already cleared in consumePurchase.
	            Toast.makeText(MainActivity.this, result.toString(), Toast.LENGTH_LONG).show();
	        }
	        else {
	        	Utils.trace(TAG, "success consume. item: " + purchase.getSku());
	        }
	        doResume();
		}
	};

	/**
	 * Startup order: JavaUtil.create runs before the directory and asset steps, which read their
	 * paths from JavaUtil getters. Both of those steps throw a RuntimeException on failure, which
	 * aborts onCreate. Native.Init runs before the GL thread is asked to call
	 * applicationDidFinishLaunching.
	 */
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utils.trace(TAG, "onCreate(" + (getIntent() != null ? getIntent().toString() : "null") + ")");

		super.onCreate(savedInstanceState);

        // ノーマル画面初期化へ
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_main);

		// システムUIの表示フラグ設定
		ui_visibility_flags_ = 0;
        // Flags by API level. KitKat and later hide the navigation and status bars in sticky
        // immersive mode. Ice Cream Sandwich up to KitKat only dims them with low profile. Older
        // releases keep 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ui_visibility_flags_ = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    		}
    		else{
                ui_visibility_flags_ = View.SYSTEM_UI_FLAG_LOW_PROFILE;
    		}
        }

		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
				new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						// A visibility of 0 means the system bars have come back, so the chosen
						// flags are applied again to hide them.
						if (visibility == 0) {
							getWindow().getDecorView().setSystemUiVisibility(ui_visibility_flags_);
						}
					}
				});

        // pause_ starts true, so the first doResume (on first window focus) calls
        // surfaceView_.onResume and JavaUtil.resume. surface_pause_ starts false, so
        // applicationDidBecomeActive is only sent after an onPause has sent
        // applicationWillResignActive.
        pause_ = true;
        surface_pause_ = false;
        destroy_ = false;

        // デフォルトフォント
		typeface_ = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);

		// Java系初期化
		JavaUtil.create(this);

		// ディレクトリの初期化
		if (!initDirectory()) throw new RuntimeException("initDirectory failed!!");

		// ビルトインリソースファイルの初期化
		if (!initBuiltinResourceFiles()) throw new RuntimeException("initBuiltinResourceFiles failed!!");

		// ネイティブ初期化
		synchronized (Native.class) {
			// Passes the app's native library directory. It runs under the Native.class lock that
			// the lifecycle calls below and the GL-thread runnable also take.
			Native.Init(this.getApplicationInfo().nativeLibraryDir);
		}

		// サーフェス初期化
		surfaceView_ = (MainGLSurfaceView)findViewById(R.id.mainGLSurfaceView);
		// queueEvent runs the launch callback on the GL render thread, not on the UI thread.
		surfaceView_.queueEvent(new Runnable() {
			public void run() {
				synchronized (Native.class) {
					Native.applicationDidFinishLaunching();
				}
			}
		});

		// iab init
		iabhelper_ = new IabHelper(this, null);
		iabhelper_.enableDebugLogging(false);
		// Setup runs asynchronously. On success nothing more happens here. On failure a toast is
		// shown, but iabhelper_ is kept, so later billing calls still go through it.
		iabhelper_.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Utils.trace(TAG, "Iab Setup finished.");
				if (result.isSuccess()) {
					// After doDestroy the helper is null, so a late setup result returns early.
					if (iabhelper_ == null) return;
				} else {
					Toast.makeText(MainActivity.this, "Problem setting up in-app billing: " + result, Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	@Override
	protected void onNewIntent(Intent intent) {

		Utils.trace(TAG, "onNewIntent(" + (intent != null ? intent.toString() : "null") + ")");

		super.onNewIntent(intent);
		// Storing the new intent lets onResume pass the newest one to
		// KonectNotificationsAPI.processIntent.
		setIntent(intent);
	}

	@Override
	protected void onStart() {
		Utils.trace(TAG, "onStart()");

		super.onStart();
		// onStop undoes these two calls in reverse order: ads first, then the Tapjoy session.
		Tapjoy.startSession();
		adOnStart();
	}

	@Override
	protected void onStop() {
		Utils.trace(TAG, "onStop()");
		adOnStop();
		// The Tapjoy session ends before the framework's onStop, mirroring onStart where it begins
		// after super.onStart.
		Tapjoy.endSession();
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Utils.trace(TAG, "onWindowFocusChanged(" + hasFocus + ")");

		super.onWindowFocusChanged(hasFocus);
		// JavaUtil is told about every focus change, gained or lost.
		JavaUtil.windowFocusChanged(hasFocus, this);

		// フォーカスロスト復帰時
        if (hasFocus) {
        	// The surface and native side restart on focus gain rather than in onResume. onResume
        	// reaches doResume only through adResume.
        	getWindow().getDecorView().setSystemUiVisibility(ui_visibility_flags_);
        	doResume();
        }
	}

	@Override
	protected void onResume() {
		Utils.trace(TAG, "onResume()");

		super.onResume();
		adResume();
		KonectNotificationsAPI.processIntent(getIntent());
		// Runs on every resume, so on older releases a rotation-lock change made while away takes
		// effect on return.
		setRotationSetting();
	}

	/**
	 * Undoes onPause in two independent steps, each guarded by a flag, so repeated calls are
	 * harmless. First the GL view and JavaUtil resume if pause_ is set. Then native code is told
	 * it became active, but only if onPause had sent resign-active and the surface is initialized
	 * and not finishing.
	 */
	private void doResume() {
		Utils.trace(TAG, "doResume()　pause: " + pause_ + ", surface_pause: " + surface_pause_);

		// A finishing activity is about to go through doDestroy, so nothing is restarted.
		if (isFinishing()) {
			Utils.trace(TAG, "doResume()　skip.");
			return;
		}
        // メインスレッドポーズ
		if (pause_) {
			pause_ = false;
			// Clearing pause_ first pairs this resume with exactly one earlier onPause.
			surfaceView_.onResume();
			JavaUtil.resume();
		}
		// サーフェスポーズ
		if (surface_pause_ && surfaceView_.isInitialized() && !surfaceView_.isRequestFinish() && !surfaceView_.isFinished()) {
			surface_pause_ = false;
			synchronized (Native.class) {
				// Matches applicationWillResignActive in onPause, under the same lock.
				Native.applicationDidBecomeActive();
			}
		}
	}

	@Override
	protected void onPause() {
		Utils.trace(TAG, "onPause()");

        // 広告の一時停止
		adPause();
		// メインスレッドポーズ
		super.onPause();
		// The pause_ guard means a second onPause with no doResume in between does not pause the
		// view twice.
		if (!pause_) {
			pause_ = true;
			surfaceView_.onPause();
			JavaUtil.pause();
		}
		// サーフェスポーズ
		if (!surface_pause_ && surfaceView_.isInitialized() && !surfaceView_.isRequestFinish() && !surfaceView_.isFinished()) {
			// Set before calling native code, so doResume knows to send become-active later.
			surface_pause_ = true;
			synchronized (Native.class) {
				// Native.mainloop runs once right after resign-active, under the same lock.
				Native.applicationWillResignActive();
				Native.mainloop();
			}
		}

		// 完全終了時
		if (isFinishing()) {
			// When the activity is finishing, native teardown starts here instead of waiting for
			// onDestroy. destroy_ stops the later call from onDestroy from repeating it.
			doDestroy();
		}
	}

	@Override
	protected void onDestroy() {
		Utils.trace(TAG, "onDestroy()");

		// 排他リソース解放
		adRelease();

		// The order is: ad resources are released, the framework's onDestroy runs, doDestroy
		// finishes native teardown, and then the process is killed, so no native or static state
		// carries over to the next launch.
		super.onDestroy();

		// ネイティブデストロイ
		doDestroy();

		// プロセスを強制終了
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Runs at most once because of destroy_.
	 */
	private void doDestroy() {
		Utils.trace(TAG, "doDestroy()　destroy: " + destroy_);

		// Guards against the second call that happens when both onPause (while finishing) and
		// onDestroy reach here.
		if (destroy_) return;

		destroy_ = true;

		// applicationWillTerminate is sent only while the surface has not already finished.
		if (!surfaceView_.isFinished()) {
			synchronized (Native.class) {
				Native.applicationWillTerminate();
			}
		}

		if (iabhelper_ != null) {
			// Disposing and nulling the helper makes any billing callback that arrives later do
			// nothing.
			iabhelper_.dispose();
			iabhelper_ = null;
		}

		// Native終了
		synchronized (Native.class) {
	        // Native.Quit runs after the terminate notice and after billing teardown, under the
	        // Native.class lock.
	        Native.Quit();
		}

        // Java系終了
        JavaUtil.destory();

		// サーフェス解放
		surfaceView_ = null;
	}

	/**
	 * The back key is always consumed: handled stays true for both key down and key up, but only
	 * key down acts. Every other key goes to the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK: // バックキー
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// 終了ダイアログ要求チェック
				if (Native.enableAppQuit()) {
					// Shown only when Native.enableAppQuit allows quitting. The dialog can be
					// cancelled.
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setTitle(getString(R.string.dialog_appquit_title));
					builder.setMessage(getString(R.string.dialog_appquit_caption));
					builder.setPositiveButton(R.string.dialog_button_positive, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The positive button only asks the surface view to finish. Activity
							// teardown follows through the lifecycle callbacks.
							requestFinish();
						}
					});
					builder.setNegativeButton(R.string.dialog_button_negative, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					// Cancelling with back or an outside tap simply closes the dialog, the same as
					// the negative button.
					builder.setCancelable(true);
					Dialog dialog = builder.create();
					// Once shown, the dialog's buttons and every child view of its window switch
					// to typeface_, the bold default font.
					dialog.setOnShowListener(new DialogInterface.OnShowListener() {
						@Override
						public void onShow(DialogInterface dialog) {
							Button nbtn = ((AlertDialog)(dialog)).getButton(DialogInterface.BUTTON_NEGATIVE);
							Button pbtn = ((AlertDialog)(dialog)).getButton(DialogInterface.BUTTON_POSITIVE);
							Button btn = ((AlertDialog)(dialog)).getButton(DialogInterface.BUTTON_NEUTRAL);
							Button[] btns = new Button[]{nbtn, pbtn, btn};
							for (Button b : btns) {
								b.setTypeface(typeface_);
							}
							Window w = ((AlertDialog)(dialog)).getWindow();
							if (w != null) {
								Utils.setViewTypefaceChildren(MainActivity.this, w.getDecorView(), typeface_);
							}
						}
					});
					dialog.show();
				}
				// アプリモードの終了なのでキーイベント分配を行う
				else {
					// When quitting is not allowed here, the back press is passed to native code
					// as a back toggle event.
					EventForNative.addBackToggle();
				}
			}
			break;
		default:
			handled = super.dispatchKeyEvent(event);
			break;
		}
		return handled;
	}

	/**
	 * Gives billing the first chance to handle the result. Only results the helper reports as
	 * handled skip the default handler.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Utils.trace(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");

		boolean is_handle = false;
		// Pass on the activity result to the helper for handling
		if (iabhelper_ != null && iabhelper_.handleActivityResult(requestCode, resultCode, data)) {
			// A handled result has already reached purchaseFinishedListener through the helper.
			Utils.trace(TAG, "onActivityResult handled by IabHelper.");
			is_handle = true;
		}
		if (!is_handle) {
			// Also reached for every result after doDestroy, because iabhelper_ is then null.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Handles the resources, documents and application-support directories in turn. A plain file
	 * at the path is deleted and replaced by a directory. A missing path is created. An existing
	 * directory is left as it is. Any exception, including a failed mkdirs, makes the result
	 * false, which onCreate turns into a RuntimeException.
	 */
	private boolean initDirectory() {
		boolean result = true;
		try {
			// The paths come from JavaUtil, so JavaUtil.create must already have run.
			File[] path_list = new File[] { new File(JavaUtil.getResourcesDir()), new File(JavaUtil.getDocumentsDir()), new File(JavaUtil.getApplicationSupportDir()) };
			// ディレクトリ存在確認
			for (File path : path_list) {
				// ファイルを削除後にディレクトリ作成
				boolean mkdirs = false;
				if (path.exists()) {
					if (path.isFile()) {
						// delete's return value is not read. If the file survives, mkdirs below
						// returns false and the IOException is thrown.
						path.delete();
						mkdirs = true;
					}
				} else {
					mkdirs = true;
				}
				// The exception message carries only the last path segment, from getName.
				if (mkdirs && !path.mkdirs()) {
					throw new IOException("Create directory failed. path:" + path.getName());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * Each of the two bundled files is copied only when its copy in the resources directory
	 * differs from the asset by MD5. Both files are attempted even if the first copy fails, and
	 * any failure makes the result false.
	 */
	private boolean initBuiltinResourceFiles() {
		boolean result = true;
		// ディレクトリとの整合性をチェック
		if (!equalsBuiltinResources(Define.BUILTIN_FILENAME1)) {
			// A copy is also made when the file is missing, because a null digest differs from the
			// asset's digest.
			if (!initBuiltinResourceFile(Define.BUILTIN_FILENAME1)) result = false;
		}
		if (!equalsBuiltinResources(Define.BUILTIN_FILENAME2)) {
			if (!initBuiltinResourceFile(Define.BUILTIN_FILENAME2)) result = false;
		}
		return result;
	}

	/**
	 * Streams the asset into the resources directory, overwriting any existing file. Both streams
	 * are closed in finally, and close errors are ignored.
	 */
	private boolean initBuiltinResourceFile(String builtin_file) {
		boolean result = true;
		InputStream in = null;
		OutputStream out = null;
		try {
			// 32 * 1024 = 32768 bytes per read.
			final int BUFF_LEN = 1024 * 32;
			in = getResources().getAssets().open(builtin_file);
			// The output name is the asset name, so equalsBuiltinResources later looks at this
			// same path.
			File out_path = new File(JavaUtil.getResourcesDir() + File.separator + builtin_file);
			out = new FileOutputStream(out_path);

			int read_size;
			byte[] read_buff = new byte[BUFF_LEN];

			// read returns -1 at end of stream. Only the bytes actually read are written, so a
			// short last chunk is not padded.
			while ((read_size = in.read(read_buff)) != -1) {
				out.write(read_buff, 0, read_size);
			}

			out.flush();

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			if (out != null) {
				try { out.close(); } catch (Exception e) { }
			}
			if (in != null) {
				try { in.close(); } catch (Exception e) { }
			}
		}

		return result;
	}

	/**
	 * Compares the MD5 digests of the copied file and the asset.
	 */
	public boolean equalsBuiltinResources(String builtin_file) {
    	InputStream is = null;
    	FileInputStream fileIn = null;

    	// ディレクトリのmd5取得
		byte[] builtin_file_md5 = null;
		File builtin_file_path = new File(JavaUtil.getResourcesDir() + File.separator + builtin_file);
		// A missing file, or a directory at that path, leaves builtin_file_md5 null.
		if (builtin_file_path.exists() && builtin_file_path.isFile()) {
			try {
				fileIn = new FileInputStream(builtin_file_path);
				builtin_file_md5 = Utils.md5(fileIn);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (fileIn != null) {
					try { fileIn.close(); } catch (IOException e) {}
				}
			}
		}
		// アセットのmd5取得
		byte[] assets_file_md5 = null;
		try {
			is = getResources().getAssets().open(builtin_file);
			assets_file_md5 = Utils.md5(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try { is.close(); } catch (IOException e) {}
			}
		}
		// Arrays.equals treats two nulls as equal. If the copy is missing and the asset also
		// cannot be opened, the result is true and no copy is attempted. If only one digest is
		// null, the result is false.
		boolean equals = Arrays.equals(builtin_file_md5, assets_file_md5);
    	Utils.trace(TAG, "equalsBuiltinResources() equals: " + equals);
		return equals;
	}

	/**
	 * KitKat and later use user portrait, which follows the user's rotation settings. Older
	 * releases pick reverse or normal portrait when rotation is locked, depending on whether the
	 * display is reversed, and sensor portrait otherwise.
	 */
	@SuppressLint("InlinedApi")
	public void setRotationSetting() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT); // ユーザー設定に従う縦
        } else {
            if (Utils.isDisplayRotationLock(getApplicationContext())) {   //回転Lockしているか？
                if (Utils.isDisplayReverse(getApplicationContext())) {    // 反転しているか？
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); // 縦逆
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 縦
                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); // センサーで縦の正逆
            }
        }
	}

	public void requestFinish() {
		surfaceView_.requestFinish();
	}

	/**
	 * Queries SKU details on the UI thread and replies to native code with the known SKUs joined
	 * by '/', in request order. For example, items {a, b, c} where b is unknown to the store give
	 * "a/c", and enable_sku_details_ becomes [a, c], so index 1 in getProductItemSkuDetail is c.
	 */
	public void requestProductData(final String[] items) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Only in-app item SKUs ("inapp") are queried.
					Inventory inv = iabhelper_.querySkuDetails("inapp", Arrays.asList(items));
					if (inv != null) {
						ArrayList<String> enable_items = new ArrayList<String>();
						// The list is replaced rather than appended to, so its indexes match the
						// string sent in this reply.
						enable_sku_details_ = new ArrayList<SkuDetails>();
				    	for (int i = 0; i < items.length; i++) {
				    		SkuDetails detail = inv.getSkuDetails(items[i]);
				    		if (detail != null) {
				    			enable_items.add(detail.getSku());
				    			enable_sku_details_.add(detail);
				    		}
				    	}
						final StringBuilder items_stream = new StringBuilder();
				    	for (int i = 0; i < enable_items.size(); i++) {
				    		items_stream.append(enable_items.get(i));
				    		// A separator goes only between entries, so one SKU has no trailing
				    		// '/', and no known SKUs give an empty string.
				    		if (i+1 < enable_items.size()) items_stream.append('/');
				    	}
						// Native復帰
						EventForNative.addQueue(new Runnable() {
							public void run() {
								Native.productsRequestDidReceiveResponse(items_stream.toString());
							}
						});
					}
					else {
						// Thrown so that a null inventory shares the catch block's null reply.
						throw new IabException(new IabResult(
			                    -1002, "error querySkuDetails."));
					}
				}
				catch (Exception e) {
					// Any exception, including one from the helper being null, ends with native
					// code receiving null.
					e.printStackTrace();
					EventForNative.addQueue(new Runnable() {
						public void run() {
							Native.productsRequestDidReceiveResponse(null);
						}
					});
				}
			}
		});
	}

	/**
	 * Starts the purchase flow for item on the UI thread using PURCHASE_REQUEST_CODE. The result
	 * comes back through onActivityResult to purchaseFinishedListener. Nothing happens once the
	 * helper has been disposed.
	 */
	public void purchase(final String item, final String id) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (iabhelper_ != null) {
					// The caller's id is not passed directly: its MD5 is turned into a string by
					// Utils.bytesToString and sent as the flow's last argument.
					String md5_str = Utils.bytesToString(Utils.md5(id));
					iabhelper_.launchPurchaseFlow(MainActivity.this, item, PURCHASE_REQUEST_CODE, purchaseFinishedListener, md5_str);
					JavaUtil.putPurchaseLog("request purchase", item, null, null);
				}
			}
		});
	}

	/**
	 * Parses the receipt string into a Purchase twice. The first time only logs its order id
	 * together with is_used_local_receite, which the last resumeReceite set. The second time, on
	 * the UI thread, reads the SKU to consume.
	 */
	public void consumePurchase(final String receite) {

		// 消費要求のログ出力
		try {
			Purchase info = new Purchase(null, receite, null);
			// If parsing fails here, the error is only printed and the consume still goes ahead.
			JavaUtil.putPurchaseLog("consume purchase", info.getOrderId(), ""+is_used_local_receite, null);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// UIスレッドで消費処理
		runOnUiThread(new Runnable() {
			public void run() {
				if (iabhelper_ != null) {
					try {
						Purchase info = new Purchase(null, receite, null);
						List<String> skus = Arrays.asList(new String[] { info.getSku() });
						// The inventory is queried for this one SKU, with details, so that
						// consumeAsync gets the store's own Purchase object for it.
						Inventory inv = iabhelper_.queryInventory(true, skus);
						// The result arrives in consumeFinishedListener. The local backup is
						// cleared right after starting the consume, before that result is known.
						iabhelper_.consumeAsync(inv.getPurchase(info.getSku()), consumeFinishedListener);

						// ローカルの保存を消す
						clearLocalReceite();
					} catch (Exception e) {
						// Any exception here is reported through consumeFinishedListener with code
						// -1008 and a null purchase, which shows a toast and resumes the app.
						e.printStackTrace();
						// 失敗を通知してアプリ再開へ
						consumeFinishedListener.onConsumeFinished(null, new IabResult(-1008, "error consume. " + e));
					}
				}
			}
		});
	}

	/**
	 * Returns a pending receipt in the JSON&&&&signature format. It takes the first purchase the
	 * inventory lists, otherwise the local backup, otherwise null. It returns null at once when
	 * the helper is null.
	 */
	public String resumeReceite() {
		String receite_sig = null;
		if (iabhelper_ != null) {
			try {
				// false skips SKU details; only owned purchases are needed here.
				Inventory inv = iabhelper_.queryInventory(false, null);
				if (inv != null) {
					List<Purchase> all = inv.getAllPurchases();
					if (all.size() > 0) {
						// With several pending purchases, only the first listed one is returned
						// per call.
						receite_sig = all.get(0).getOriginalJson() + "&&&&" + all.get(0).getSignature();
					}
				}

				// レシートが取得できない場合はローカルから探す。
				is_used_local_receite = false;
				// is_used_local_receite is reset only after the query succeeds. If the query
				// throws, the value from an earlier call stays.
				if (receite_sig == null) {
					String local_receite = loadLocalReceite();
					if (local_receite != null) {
						receite_sig = local_receite;
						is_used_local_receite = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return receite_sig;
	}

	/**
	 * Returns null before any successful product request, or when index is at or past the size of
	 * the last list.
	 */
	public SkuDetails getProductItemSkuDetail(int index) {
		return enable_sku_details_ != null && index < enable_sku_details_.size() ? enable_sku_details_.get(index) : null;
	}

	/**
	 * Encrypts the receipt bytes with Blowfish under Define.RECEIPT_ENCRYPT_KEY, Base64-encodes
	 * them and stores them under the receipt_backup preference. Both this and loadLocalReceite
	 * lock on sync_local_receite.
	 */
	private void saveLocalReceite(String receite_signature) {
		synchronized (sync_local_receite) {
			Utils.trace(TAG, "saveLocalReceite() str:\n" + receite_signature);
			try {
				// getBytes here and new String in loadLocalReceite both use the platform default
				// charset, so the round trip matches on the same device.
				byte[] blowfish = Utils.encodeBlowfish(Define.RECEIPT_ENCRYPT_KEY, receite_signature.getBytes());
				String base64 = Utils.encodeBase64(blowfish);
				JavaUtil.putPreferencesString("receipt_backup", base64);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reverses saveLocalReceite: Base64-decode, then Blowfish-decrypt with the same key. Returns
	 * null when nothing is stored or decoding throws.
	 */
	private String loadLocalReceite() {
		String str = null;
		synchronized (sync_local_receite) {
			try {
				String base64 = JavaUtil.getPreferencesString("receipt_backup");
				if (base64 != null) {
					byte[] blowfish = Utils.decodeBase64(base64);
					byte[] result = Utils.decodeBlowfish(Define.RECEIPT_ENCRYPT_KEY, blowfish);
					// Decoded with the default charset, matching the encoding in saveLocalReceite.
					str = new String(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Utils.trace(TAG, "loadLocalReceite() str:\n" + (str != null ? str : "null"));
		}
		return str;
	}

	private void clearLocalReceite() {
		synchronized (sync_local_receite) {
			Utils.trace(TAG, "clearLocalReceite()");
			// Writes null in place of the stored backup, under the same lock as save and load.
			JavaUtil.putPreferencesString("receipt_backup", null);
		}
	}

	//============================================================================
	// ↓↓↓ ここから 外部広告 ↓↓↓
	//============================================================================
	// 以下のtypeは adMakerType にあわせている
	private final static int ADTYPE_BANNER_T = 0; // 上部バナー
	/**
	 * Slot numbers. They index adMakerType, bannerHidden and ptIconBanner, and give each position
	 * in initAd's data array. ADTYPE_MAX is the length of those arrays.
	 */
	private final static int ADTYPE_BANNER_B = 1; // 下部バナー
	private final static int ADTYPE_ICON1 = 2; // アイコン1
	private final static int ADTYPE_ICON2 = 3; // アイコン2
	private final static int ADTYPE_ICON3 = 4; // アイコン3
	private final static int ADTYPE_ICON_BANNER = 5; // アイコンバナー
	private final static int ADTYPE_INTERSTITIAL = 6; // インタースティシャル
	private final static int ADTYPE_MOVIE = 7; // 動画
	private final static int ADTYPE_MAX = 8; // 種類数

	// kindにあわせている
	private final static int ADKIND_OFF = 0;
	/**
	 * Kind codes stored in adMakerType pick the ad network for each slot. ADKIND_OFF, or any code
	 * without a case in a dispatcher, leaves the slot empty. ADKIND_IMOB_NEND is handled only for
	 * the interstitial slot.
	 */
	private final static int ADKIND_IMOBILE = 1;
	private final static int ADKIND_NEND = 2;
	private final static int ADKIND_SPASS = 3;
	private final static int ADKIND_IMOB_NEND = 4;
	private final static int ADKIND_APPP = 5;
	private final static int ADKIND_ADFURI = 6;
	private final static int ADKIND_TAPJOY = 7;
	private final static int ADKIND_AMOAD = 8;
	private final static int ADKIND_ADMOB = 9;

	// 広告表示制御の状態
	private final static int ADCTRL_VISIBLE = 0;
	/**
	 * Compared against the bDisp argument of adSenseCtrlDisp.
	 */
	private final static int ADCTRL_INVISIBLE = 1;

	/**
	 * Both are set by initSDK. adDif is half the horizontal gap between the root view and the GL
	 * surface. adScale is the root height divided by 568.0. Until initSDK runs, both are 0, which
	 * places every icon at the top-left corner.
	 */
	private int adDif;
	private float adScale;

	// 広告配置用の各種作成元の選択
	private int adMakerType[] = new int[ADTYPE_MAX];

	// バナー非表示状態
	private boolean bannerHidden[] = new boolean[ADTYPE_MAX];
	/**
	 * Unscaled x and y for each slot. initIconAdBanner writes defaults for the four icon slots;
	 * setAdRect overwrites any slot.
	 */
	private int ptIconBanner[][] = new int[ADTYPE_MAX][2];

	// i-mobile使用フラグ
	private boolean useIMobile = false;

	//============================================================================
	//	SDK Start
	//============================================================================
	public void initCGM() {
		Utils.trace(TAG, "initCGM");
	}
	//============================================================================
	//	SDK Start
	//============================================================================
	public void initSDK() {

		// タップジョイ初期化
		Tapjoy.connect(this.getApplicationContext(),
				"YOUR_TAPJOY_SDK_KEY",
				TapjoyConnectFlag.CONNECT_FLAG_DEFAULTS,
						new TJConnectListener() {
							@Override public void onConnectSuccess() { }
							@Override public void onConnectFailure() { }
						});

		// Needs the root and surface already laid out, since getWidth returns 0 before layout. For
		// example, a 1080-wide root with a 720-wide surface gives adDif 180. An odd gap rounds
		// down under integer division.
		adDif = (findViewById(R.id.root).getWidth() - surfaceView_.getWidth()) / 2;
		// For example, a 1920-high root gives adScale 1920 / 568.0 ≈ 3.38, and a 1136-high root
		// gives exactly 2.0.
		adScale = (float) (findViewById(R.id.root).getHeight() / 568.0);
		Utils.trace(TAG, "initSDK " + adDif + " " + adScale);
	}
	//============================================================================
	// Ad Setter
	//============================================================================
	// 広告作成元を設定
	public void initAd(int data[]) {

		// data needs at least ADTYPE_MAX (8) entries, one kind code per slot in ADTYPE order;
		// fewer entries throw ArrayIndexOutOfBoundsException on this trace line. After copying,
		// banners, icons, the interstitial and the movie are set up in that order.
		Utils.trace(TAG, "initAd " + data[0] + " " + data[1] + " " + data[2] + " " + data[3] + " " + data[4] + " " + data[5] + " " + data[6] + " " + data[7]);

		// 設定された値を保存
		adMakerType[0] = data[0];
		adMakerType[1] = data[1];
		adMakerType[2] = data[2];
		adMakerType[3] = data[3];
		adMakerType[4] = data[4];
		adMakerType[5] = data[5];
		adMakerType[6] = data[6];
		adMakerType[7] = data[7];

		// バナー
		initAdBanner();
		// アイコンバナー
		initIconAdBanner();
		//インタースティシャル
		initAdInterstitial();
		//動画
		initAdMovie();
	}

	// 広告座標を設定
	public void setAdRect(int type, int x, int y, int w, int h) {

		Utils.trace(TAG, "setAdRect " + type + " " + x + " " + y);

		// Only x and y are stored; w and h are not kept. initIconAdBanner resets the four icon
		// slots to their defaults.
		ptIconBanner[type][0] = x;
		ptIconBanner[type][1] = y;
	}
	//============================================================================
	// ↓↓↓ ここから 広告バナー ↓↓↓
	//============================================================================
	// Bannerバナー
	public void initAdBanner(){

		// 出力
		Utils.trace(TAG, "initAdBanner " + adMakerType[0] + " " + adMakerType[1]);

		// 広告タイプを取得
		final int[] adBannerlist = {ADTYPE_BANNER_T, ADTYPE_BANNER_B};

		// バナー用
		for (int i = 0; i < adBannerlist.length; i++) {
			// Each banner slot gets its network's view. The slot is then marked hidden whatever
			// its kind, and the init methods leave the layouts GONE.
			final int type = adBannerlist[i];

			switch (adMakerType[type]) {
				case ADKIND_IMOBILE: initIMobileBanner(type); break;
				case ADKIND_NEND:	initNendBanner(type); break;	//NEND
				case ADKIND_SPASS: initSPassBanner(type); break;
				case ADKIND_ADFURI: initAdfuriBanner(type); break;
				case ADKIND_AMOAD: initAMoAdBanner(type); break;
				case ADKIND_ADMOB: initAdMobBanner(type); break;
				default: break;
			}

			// バナーを消す
			bannerHidden[type] = true;
		}
	}

	//----------------------------------------------------------------------------
	//	NendSDK初期化
	//----------------------------------------------------------------------------
	final int LWC = ViewGroup.LayoutParams.WRAP_CONTENT;
	/**
	 * Both are WRAP_CONTENT. They size the NendAdView that initNendBanner adds.
	 */
	final int RWC = ViewGroup.LayoutParams.WRAP_CONTENT;
	private void initNendBanner(int type) {

		// Adds a NendAdView to the top or bottom banner layout, hides the layout, and starts
		// loading. Any other type leaves adLayout null and does nothing.
		Utils.trace(TAG, "initNendBanner()");
		LinearLayout adLayout = null;
			// nendSDKインスタンス
			NendAdView bannerNendView = null;
		// 種類ごとの設定
		switch (type) {
			case ADTYPE_BANNER_T: {
				adLayout = ((LinearLayout) findViewById(R.id.layout_adBannerT));
				bannerNendView = new NendAdView(this.getApplicationContext(), 617674, "YOUR_NEND_API_KEY_BANNER_T");
				break;
			}
			case ADTYPE_BANNER_B: {
				adLayout = ((LinearLayout) findViewById(R.id.layout_adBannerB));
				bannerNendView = new NendAdView(this.getApplicationContext(), 617672, "YOUR_NEND_API_KEY_BANNER_B");
				break;
			}
		}


		// Skipped for every type other than the two banner slots.
		if (adLayout != null) {

			// AdViewを広告のレイアウトに追加
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(RWC, LWC);
			adLayout.addView(bannerNendView, lp);

			// The view keeps loading while hidden, so it is ready when adSenseCtrlDisp reveals the
			// layout.
			adLayout.setVisibility(View.GONE);
			// 広告受信開始
			bannerNendView.loadAd();
		}
	}

	//----------------------------------------------------------------------------
	//	IMobileSDK初期化
	//----------------------------------------------------------------------------
	private void initIMobileBanner(int type) {
		Utils.trace(TAG, "initIMobileBanner()");
		ViewGroup adLayout = null;
		// 種類ごとの設定
		String pid = "";
		switch (type) {
			case ADTYPE_BANNER_T: {
				adLayout = ((ViewGroup) findViewById(R.id.layout_adBannerT));
				pid = "YOUR_IMOBILE_SPOT_ID_BANNER_T";
				break;
			}
			case ADTYPE_BANNER_B: {
				adLayout = ((ViewGroup) findViewById(R.id.layout_adBannerB));
				pid = "YOUR_IMOBILE_SPOT_ID_BANNER_B";
				break;
			}
		}

		// The spot is registered and started before showAd attaches it to the layout.
		if (adLayout != null) {
			ImobileSdkAd.registerSpotInline(this, "YOUR_IMOBILE_PUBLISHER_ID", "YOUR_IMOBILE_MEDIA_ID", pid);

			// start and showAd take the same spot id that registerSpotInline just registered.
			ImobileSdkAd.start(pid);
			ImobileSdkAd.showAd(this, pid, adLayout);
			adLayout.setVisibility(View.GONE);

			// Makes adRelease call ImobileSdkAd.activityDestory on teardown.
			useIMobile = true;
		}
	}

	//----------------------------------------------------------------------------
	//	Sendh-passSDK初期化
	//----------------------------------------------------------------------------
	private void initSPassBanner(int type) {
	}

	//----------------------------------------------------------------------------
	//	AdfuriSDK初期化
	//----------------------------------------------------------------------------
	private void initAdfuriBanner(int type) {

		Utils.trace(TAG, "initAdfuriBanner()");
		ViewGroup adLayout = null;
		// 種類ごとの設定
		String pid = "";
		switch (type) {
			case ADTYPE_BANNER_T: {
				adLayout = ((ViewGroup) findViewById(R.id.layout_adBannerT));
				pid = "YOUR_ADFURIKUN_APP_KEY_BANNER_T";
				break;
			}
			case ADTYPE_BANNER_B: {
				adLayout = ((ViewGroup) findViewById(R.id.layout_adBannerB));
				pid = "YOUR_ADFURIKUN_APP_KEY_BANNER_B";
				break;
			}
		}

		// The banner is 320x50, scaled by the root height / 568.0 and rounded. A 1136-high root
		// gives scale 2.0 and a 640x100 view. Callers pass only the two banner types, which always
		// resolve a layout.
		float scale = (float) (findViewById(R.id.root).getHeight() / 568.0);
		int ad_height = (int)(50.0f*scale+0.5);
		int ad_width = (int)(320.0f*scale+0.5);

		// AdViewを広告のレイアウトに追加
		LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(ad_width, ad_height);
		AdfurikunLayout bannerAdfuriView = new AdfurikunLayout(this);
		bannerAdfuriView.setAdfurikunAppKey(pid);
		// Rotation starts before the view is added and hidden.
		bannerAdfuriView.startRotateAd();
		adLayout.addView(bannerAdfuriView, adParams);

		// 非表示にしておく
		adLayout.setVisibility(View.GONE);
	}

	//----------------------------------------------------------------------------
	//	AMoAdSDK初期化
	//----------------------------------------------------------------------------
	private void initAMoAdBanner(int type) {
	}

	//----------------------------------------------------------------------------
	//	AdMob初期化
	//----------------------------------------------------------------------------
	private void initAdMobBanner(int type) {

	}

	//============================================================================
	// ↓↓↓ ここから 広告アイコンバナー ↓↓↓
	//============================================================================
	// IconBannerバナー
	private void initIconAdBanner() {

		// Resets the default positions of the four icon slots, so earlier setAdRect points for
		// those slots are replaced. Then it builds each slot's icon view for its kind and marks
		// the slot hidden.
		Utils.trace(TAG, "initIconAdBanner() "
				+ adMakerType[ADTYPE_ICON1] + " "
				+ adMakerType[ADTYPE_ICON2] + " "
				+ adMakerType[ADTYPE_ICON3] + " "
				+ adMakerType[ADTYPE_ICON_BANNER]
		);

		// デフォルト位置をセット
		ptIconBanner[ADTYPE_ICON1][0] = 202;
		// Each pair is x then y, before scaling by adScale and offsetting by adDif.
		ptIconBanner[ADTYPE_ICON1][1] = 81;
		ptIconBanner[ADTYPE_ICON2][0] = 263;
		ptIconBanner[ADTYPE_ICON2][1] = 81;
		ptIconBanner[ADTYPE_ICON3][0] = 4;
		ptIconBanner[ADTYPE_ICON3][1] = 269;
		ptIconBanner[ADTYPE_ICON_BANNER][0] = 0;
		ptIconBanner[ADTYPE_ICON_BANNER][1] = 430;

		// アイコン設定
		final int[] adIconlist = {ADTYPE_ICON1, ADTYPE_ICON2, ADTYPE_ICON3, ADTYPE_ICON_BANNER};
		for (int i = 0; i < adIconlist.length; i++) {
			// 配列の番号から広告のTYPEがもらえる
			final int type = adIconlist[i];

			Utils.trace(TAG, "i:" + i + " type:" + type + " kind:" + adMakerType[type]);

			// アイコンを作成
			switch (adMakerType[type]) {
				case ADKIND_IMOBILE:	initIMobileIconBanner(type); break;
				case ADKIND_NEND:		initNendIconBanner(type); break;
				case ADKIND_SPASS:	    initSPassIconBanner(type); break;
				case ADKIND_APPP:    	initAppliPromotionIconBanner(type); break;
				default: break;
			}
			// バナーを消す
			bannerHidden[type] = true;
		}
	}

	//----------------------------------------------------------------------------
	//	アイコンレイアウト調整
	//----------------------------------------------------------------------------
	private void setMarginsL(ViewGroup adLayout, int x, int y) {

		ViewGroup.LayoutParams lp = adLayout.getLayoutParams();
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)lp;

		//iphoneに合わせて調整
		int padding_t = (int) (adScale * x + 0.5);
		int padding_l = adDif + (int) (adScale * y + 0.5);

		mlp.setMargins(padding_l, padding_t, 0, 0);
		adLayout.setLayoutParams(mlp);
	}

	private void attachLayout(ViewGroup adLayout, int x, int y) {

		// Removes the layout and re-adds it to the same parent with RelativeLayout params, so the
		// left and top margins x and y position it. The parent must accept RelativeLayout params
		// for those margins to apply.
		ViewGroup parent = (ViewGroup)adLayout.getParent();
		parent.removeView(adLayout); // 一旦remove

		// ロゴアイコンをレイアウトに追加
		RelativeLayout.LayoutParams llparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		llparams.setMargins(x, y, 0, 0);
		parent.addView(adLayout, llparams);
	}

	/**
	 * The x argument becomes the top offset and y the left offset. Callers pass
	 * ptIconBanner[type][1] and then [0], so the stored x ends up as the left offset and the
	 * stored y as the top. For example, with adScale 2.0 and adDif 20, ICON1 at (202, 81) gets top
	 * 162 and left 20 + 404 = 424.
	 */
	private void attachLayoutL(ViewGroup adLayout, int x, int y) {

		//iphoneに合わせて調整
		int padding_t = (int) (adScale * x + 0.5);
		int padding_l = adDif + (int) (adScale * y + 0.5);

		attachLayout(adLayout, padding_l, padding_t);
	}

	private void attachLayoutR(ViewGroup adLayout, int x, int y) {

		//iphoneに合わせて調整
		int padding_t = (int) (adScale * x + 0.5);
		int padding_l = findViewById(R.id.root).getWidth() - (adDif + (int) (adScale * y + 0.5));

		attachLayout(adLayout, padding_l, padding_t);
	}

	//----------------------------------------------------------------------------
	//	NendSDK初期化
	//----------------------------------------------------------------------------
	private void initNendIconBanner(int type) {
		// The icon slots use one icon each; ICON_BANNER uses a row of four and is attached inside
		// its own case.
		Utils.trace(TAG, "initNendIconBanner:" + type);

		// ロゴアイコンをレイアウトに追加
		ViewGroup adLayout = null;

		int spotId = 0;
		String apiKey = "";
		// 種類ごとの設定
		switch (type) {
			case ADTYPE_ICON1: {
				adLayout = ((ViewGroup) findViewById(R.id.layout_adIcon1));
				spotId = 618703;
				apiKey = "YOUR_NEND_API_KEY_ICON1";
				break;
			}
			case ADTYPE_ICON2: {
				adLayout = ((ViewGroup) findViewById(R.id.layout_adIcon2));
				spotId = 618705;
				apiKey = "YOUR_NEND_API_KEY_ICON2";
				break;
			}
			case ADTYPE_ICON3: {
				adLayout = ((ViewGroup) findViewById(R.id.layout_adIcon3));
				spotId = 618706;
				apiKey = "YOUR_NEND_API_KEY_ICON3";
				break;
			}
			case ADTYPE_ICON_BANNER: {
				// nend4連
				adLayout = ((ViewGroup) findViewById(R.id.layout_adIcon4));
				spotId = 618707;
				apiKey = "YOUR_NEND_API_KEY_ICON_BANNER";

				// 4連アイコンは個別に生成する
				NendAdIconLayout fourIconLayout = new NendAdIconLayout(getApplicationContext(), spotId, apiKey, 4);
				// The four-icon row hides its titles. Its position moves 16 units right before
				// scaling: at the default (0, 430) with adScale 2.0 and adDif 20, left is 20 + 32
				// = 52 and top is 860.
				fourIconLayout.setTitleVisible(false);
				fourIconLayout.loadAd();
				adLayout.addView(fourIconLayout);

				// 4連アイコンは位置を+16して調整
				attachLayoutL(adLayout, ptIconBanner[type][1], ptIconBanner[type][0]+16);
				adLayout.setVisibility(View.GONE);
				// Setting adLayout to null skips the single-icon setup below.
				adLayout = null;
				break;
			}
		}

		if (adLayout != null) {

			// A single icon, with its title and icon spacing turned off.
			NendAdIconLayout iconLayout = new NendAdIconLayout(getApplicationContext(), spotId, apiKey, 1);
			iconLayout.setTitleVisible(false);
			iconLayout.setIconSpaceEnabled(false);
			iconLayout.loadAd();
			adLayout.addView(iconLayout);

			// Single Nend icons use the stored point with no extra offset.
			attachLayoutL(adLayout, ptIconBanner[type][1], ptIconBanner[type][0]);
			adLayout.setVisibility(View.GONE);
		}
	}

	//----------------------------------------------------------------------------
	//	IMobileSDK初期化
	//----------------------------------------------------------------------------
	private void initIMobileIconBanner(int type) {
		Utils.trace(TAG, "initIMobileIconBanner:" + type);

		ViewGroup adLayout = null;
		String pid = "";
		// 種類ごとの設定
		switch (type) {
			case ADTYPE_ICON1: {
				adLayout = ((ViewGroup) findViewById(R.id.layout_adIcon1));// imobileアイコンレイアウト
				pid = "YOUR_IMOBILE_SPOT_ID_ICON1";
				break;
			}
			case ADTYPE_ICON2: {
				adLayout = ((ViewGroup) findViewById(R.id.layout_adIcon2));// imobileアイコンレイアウト
				pid = "YOUR_IMOBILE_SPOT_ID_ICON2";
				break;
			}
			case ADTYPE_ICON3: {
				adLayout = ((ViewGroup) findViewById(R.id.layout_adIcon3));// imobileアイコンレイアウト
				pid = "YOUR_IMOBILE_SPOT_ID_ICON3";
				break;
			}
			case ADTYPE_ICON_BANNER: {
				adLayout = ((ViewGroup) findViewById(R.id.layout_adIcon4));// imobileアイコンレイアウト
				pid = "YOUR_IMOBILE_SPOT_ID_ICON_BANNER";
				ImobileSdkAd.registerSpotInline(MainActivity.this, "YOUR_IMOBILE_PUBLISHER_ID", "YOUR_IMOBILE_MEDIA_ID", pid);

				ImobileSdkAd.start(pid);

				ImobileIconParams params = new ImobileIconParams();
				// Four icons with the title and its shadow turned off. This row is placed 12 units
				// left of the stored x.
				params.setIconNumber(4);// アイコンの表示数を設定
				params.setIconTitleShadowEnable(false);// タイトルの影を無効化
				params.setIconTitleEnable(false);// タイトルを無効化

				ImobileSdkAd.showAd(this, pid, adLayout, params);

				// For example, at the default (0, 430) with adScale 2.0 and adDif 20, the left
				// offset uses x = -12, giving 20 + (int)(-23.5) = 20 - 23 = -3, and the top is
				// 860.
				attachLayoutL(adLayout, ptIconBanner[type][1], ptIconBanner[type][0]-12);
				adLayout.setVisibility(View.GONE);

				useIMobile = true;

				// Setting adLayout to null skips the single-icon setup below.
				adLayout = null;
				break;
			}
		}

		if (adLayout != null) {
			ImobileSdkAd.registerSpotInline(this, "YOUR_IMOBILE_PUBLISHER_ID", "YOUR_IMOBILE_MEDIA_ID", pid);

			ImobileSdkAd.start(pid);

			ImobileIconParams params = new ImobileIconParams();
			params.setIconNumber(1);// アイコンの表示数を設定
			params.setIconTitleShadowEnable(false);// タイトルの影を無効化
			params.setIconTitleEnable(false);// タイトルを無効化

			ImobileSdkAd.showAd(this, pid, adLayout, params);

			// Single i-mobile icons sit 8 units left of the stored x, so ICON1's default 202 is
			// scaled as 194.
			attachLayoutL(adLayout, ptIconBanner[type][1], ptIconBanner[type][0]-8);
			adLayout.setVisibility(View.GONE);

			useIMobile = true;
		}

	}

	//----------------------------------------------------------------------------
	//	Sendh-passSDK初期化
	//----------------------------------------------------------------------------
	private void initSPassIconBanner(int type) {
	}

	//----------------------------------------------------------------------------
	//	Application Promotion初期化
	//----------------------------------------------------------------------------
	private void initAppliPromotionIconBanner(int type) {
	}


	//============================================================================
	// ↓↓↓ ここから 広告インタースティシャル ↓↓↓
	//============================================================================
	private void initAdInterstitial() {

		// ADKIND_IMOB_NEND sets up both networks so adSenseCtrlDisp can alternate between them.
		switch (adMakerType[ADTYPE_INTERSTITIAL]) {
			case ADKIND_IMOBILE: 		initIMobileInterstitial(); break;
			case ADKIND_NEND: 			initNendInterstitial(); break;
			case ADKIND_SPASS: 			initSPassInterstitial(); break;
			case ADKIND_ADFURI:			initAdfuriInterstitial(); break;
			case ADKIND_AMOAD:			initAMoAdInterstitial(); break;
			case ADKIND_ADMOB:			initAdMobInterstitial(); break;
			// どっちも
			case ADKIND_IMOB_NEND:
				// Nend starts loading before the i-mobile spot is registered.
				initNendInterstitial();
				initIMobileInterstitial();
				break;
			default: break;
		}
	}

	/**
	 * Loaded flags follow each network's load callbacks, and the Disp flags mark an interstitial
	 * on screen. The show methods require loaded and not displayed.
	 */
	private boolean interstitialNendLoaded = false;
	public boolean interstitialNendDisp = false;
	//----------------------------------------------------------------------------
	//	NendSDK初期化
	//----------------------------------------------------------------------------
	private void initNendInterstitial() {

		// Listenerを登録
		interstitialNendLoaded = false;
		interstitialNendDisp = false;
		// Only SUCCESS marks the ad loaded; every failure status clears the flag.
		NendAdInterstitial.setListener(new NendAdInterstitial.OnCompletionListener() {
			@Override
			public void onCompletion(NendAdInterstitial.NendAdInterstitialStatusCode status) {
				switch (status) {
					case SUCCESS:
						Utils.trace(TAG, "NEND interstitial SUCCESS");
						interstitialNendLoaded = true;
						break;
					case INVALID_RESPONSE_TYPE:
						Utils.trace(TAG, "NEND interstitial INVALID_RESPONSE_TYPE");
						interstitialNendLoaded = false;
						break;
					case FAILED_AD_REQUEST:
						Utils.trace(TAG, "NEND interstitial FAILED_AD_REQUEST");
						interstitialNendLoaded = false;
						break;
					case FAILED_AD_INCOMPLETE:
						Utils.trace(TAG, "NEND interstitial FAILED_AD_INCOMPLETE");
						interstitialNendLoaded = false;
						break;
					case FAILED_AD_DOWNLOAD:
						Utils.trace(TAG, "NEND interstitial FAILED_AD_DOWNLOAD");
						interstitialNendLoaded = false;
						break;
				}
			}
		});

		// 広告読み込み
		NendAdInterstitial.loadAd(getApplicationContext(), "YOUR_NEND_API_KEY_INTERSTITIAL", 617677);

	}

	//----------------------------------------------------------------------------
	//	IMobileSDK初期化
	//----------------------------------------------------------------------------
	private boolean interstitialIMobileLoaded = false;
	public boolean interstitialIMobileDisp = false;
	/**
	 * Registers the full-screen spot, attaches a listener, and then starts the spot. The listener
	 * sets the loaded flag when the ad is ready and tracks display from show to close.
	 */
	private void initIMobileInterstitial() {

		Utils.trace(TAG, "initIMobileInterstitial:");

		interstitialIMobileLoaded = false;
		interstitialIMobileDisp = false;

		String pub_id = "YOUR_IMOBILE_SPOT_ID_INTERSTITIAL";

		// Listenerを登録
		ImobileSdkAd.registerSpotFullScreen(MainActivity.this, "YOUR_IMOBILE_PUBLISHER_ID", "YOUR_IMOBILE_MEDIA_ID", pub_id);
		ImobileSdkAd.setImobileSdkAdListener(pub_id, new ImobileSdkAdListener() {
			//----------------------------------------------------------------------------
			//	広告の準備完了
			//----------------------------------------------------------------------------
			@Override
			public void onAdReadyCompleted() {
				Utils.trace(TAG, "IMobile onAdReadyCompleted");
				// Loaded is never cleared again by this listener, so later shows depend on the
				// display flag.
				interstitialIMobileLoaded = true;
			}
			//----------------------------------------------------------------------------
			//	インタースティシャルの以下を監視
			//	表示完了
			//	クリック完了
			//	閉じる完了
			//	----------------------------------------------------------------------------
			@Override
			public void onAdShowCompleted() {
				Utils.trace(TAG, "IMobile onAdShowCompleted");
				// Set by the SDK when the ad appears, not by adIMobileInterstitial.
				interstitialIMobileDisp = true;
			}
			@Override
			public void onAdCliclkCompleted() {
				Utils.trace(TAG, "IMobile onAdCliclkCompleted");
			}
			@Override
			public void onAdCloseCompleted() {
				Utils.trace(TAG, "IMobile onAdCloseCompleted");
				interstitialIMobileDisp = false;
			}
			//----------------------------------------------------------------------------
			//	広告の取得失敗
			//----------------------------------------------------------------------------
			@Override
			public void onFailed(FailNotificationReason reason) {
				// Failure only logs and leaves the loaded flag unchanged.
				Utils.trace(TAG, "IMobile onFailed " + reason);
			}
		});

		ImobileSdkAd.start(pub_id);
		useIMobile = true;
	}

	//----------------------------------------------------------------------------
	//	Sendh-passSDK初期化
	//----------------------------------------------------------------------------
	private void initSPassInterstitial() {

	}

	//----------------------------------------------------------------------------
	//	AdfuriSDK初期化
	//----------------------------------------------------------------------------
	private boolean interstitialAdfuriLoaded = false;
	public boolean interstitialAdfuriDisp = false;
	private void initAdfuriInterstitial() {

		Utils.trace(TAG, "initAdfuriInterstitial");

		// With no load callback here, the Adfuri interstitial counts as loaded from setup onward,
		// and only the display flag gates showing it.
		interstitialAdfuriLoaded = true;
		interstitialAdfuriDisp = false;

		AdfurikunIntersAd.addIntersAdSetting(
				this,
				"YOUR_ADFURIKUN_APP_KEY_INTERSTITIAL",
				INTERSAD_TITLEBAR_TEXT,
				INTERSAD_DEFAULT_FREQUENCY,
				INTERSAD_DEFAULT_MAX,
				null,
				null);

	}

	//----------------------------------------------------------------------------
	//	AMoAdSDK初期化
	//----------------------------------------------------------------------------
	private boolean interstitialAMoAdLoaded = false;
	public boolean interstitialAMoAdDisp = false;
	private void initAMoAdInterstitial() {
	}

	//----------------------------------------------------------------------------
	//	Admob初期化
	//----------------------------------------------------------------------------
	private void initAdMobInterstitial() {

	}

	//============================================================================
	// ↓↓↓ ここから 動画広告 ↓↓↓
	//============================================================================
	private void initAdMovie() {
		// Only Adfuri has a movie implementation. movieDispComp is reset whatever the kind.
		switch (adMakerType[ADTYPE_MOVIE]) {
			case ADKIND_ADFURI:
				initAdfuriMovie();
				break;
			default: break;
		}
		// 初期化
		movieDispComp = false;
	}

	/**
	 * Stays null unless the movie slot uses Adfuri, and the lifecycle hooks skip it while null.
	 */
	private AdfurikunMovieReward movieAdfuri = null;
	private AdfurikunMovieRewardListener movieAdfuriListener = null;

	// 再生完了フラグ
	public boolean movieDispComp = false;

	// Adfuri 管理用
	public boolean movieAdfuriLoaded = false;
	public boolean movieAdfuriDisp = false;
	public boolean movieAdfuriFinish = false;

	//----------------------------------------------------------------------------
	//	AdFuriSDK初期化
	//----------------------------------------------------------------------------
	private void initAdfuriMovie() {

		// Clears the three Adfuri flags, creates the reward object, and registers the listener.
		// onStart and onResume are called immediately. Later lifecycle calls come through
		// adOnStart, adResume, adPause, adOnStop and adRelease.
		Utils.trace(TAG, "initAdfuriMovie");

		// フラグ初期化
		movieAdfuriLoaded = false;
		movieAdfuriDisp = false;
		movieAdfuriFinish = false;

		// 動画リワード初期化
		movieAdfuri = new AdfurikunMovieReward("YOUR_ADFURIKUN_APP_KEY_MOVIE", this);
		if (movieAdfuri != null) {
			Utils.trace(TAG, "initAdfuriMovieListener");

			// リスナー登録
			movieAdfuriListener = new AdfurikunMovieRewardListener() {
				/**
				 * 広告の準備成功通知
				 */
				@Override
				public void onPrepareSuccess() {
					Utils.trace(TAG, "initAdfuriMovie onPrepareSuccess");
					// Only this callback makes a movie playable, so each play waits for a new
					// prepare.
					movieAdfuriLoaded = true;
				}

				/**
				 * 再生開始通知
				 * data
				 *
				 */
				@Override
				public void onStartPlaying(MovieRewardData data) {
					Utils.trace(TAG, "initAdfuriMovie onStartPlaying " + data.adnetworkKey + ":" + data.adnetworkName);
				}

				/**
				 * 動画視聴完了通知
				 * data
				 */
				@Override
				public void onFinishedPlaying(MovieRewardData data) {
					Utils.trace(TAG, "initAdfuriMovie onFinishedPlaying " + data.adnetworkKey + ":" + data.adnetworkName);
					movieDispComp = true;
					movieAdfuriDisp = false;
					movieAdfuriLoaded = false; // リスナーは常に有効なので、一回再生完了にしたら有効を止めないと再生完了が連続で起きてしまう
					movieAdfuriFinish = true;
				}

				/**
				 * 動画再生失敗通知
				 * data
				 */
				@Override
				public void onFailedPlaying(MovieRewardData data) {
					Utils.trace(TAG, "initAdfuriMovie onFailedPlaying " + data.adnetworkKey + ":" + data.adnetworkName);
					// A failed play sets movieAdfuriFinish but leaves movieDispComp false, unlike
					// onFinishedPlaying, which sets both. That is how a full view is told apart
					// from a failure.
					movieAdfuriDisp = false;
					movieAdfuriLoaded = false;
					movieAdfuriFinish = true;
				}

				/**
				 * 広告を閉じた通知
				 * data
				 */
				@Override
				public void onAdClose(MovieRewardData data) {
					Utils.trace(TAG, "initAdfuriMovie onAdClose " + data.adnetworkKey + ":" + data.adnetworkName);
				}

			};
			Utils.trace(TAG, "set initAdfuriMovieListener:" + movieAdfuriListener);
			// The listener is kept in a field so the same instance stays registered.
			movieAdfuri.setAdfurikunMovieRewardListener(movieAdfuriListener);

			Utils.trace(TAG, "prepareAdfuriMovie:" + movieAdfuri.isPrepared());

			// Started and resumed at once, since no lifecycle callback is forwarded to it until
			// later.
			movieAdfuri.onStart();
			movieAdfuri.onResume();
		}
	}


	//============================================================================
	//	ライフサイクル
	//============================================================================
	private void adResume() {
		// Forwards resume to the reward SDK after checking the i-mobile interstitial.
		Utils.trace(TAG, "adResume");

		// インタースティシャル表示中なら再開
		if (interstitialIMobileDisp) {
			// While an i-mobile interstitial is marked as shown, the activity resumes itself here
			// instead of waiting for window focus.
			doResume();
		}

		if (movieAdfuri != null) {
			Utils.trace(TAG, "movieAdfuri.onResume");
			movieAdfuri.onResume();
		}
	}

	private void adPause() {
		// Only the reward movie needs a pause call; the other ad views get none.
		Utils.trace(TAG, "adPause");

		if (movieAdfuri != null) {
			Utils.trace(TAG, "movieAdfuri.onPause");
			movieAdfuri.onPause();
		}
	}

	private void adRelease() {
		// ImobileSdkAd.activityDestory is called only if some i-mobile spot was set up. The Adfuri
		// interstitial settings are finalized whatever the slot kinds.
		Utils.trace(TAG, "adRelease");

		// i-mobile使用時は解放
		if (useIMobile) {
			// useIMobile is set by every i-mobile banner, icon and interstitial setup.
			ImobileSdkAd.activityDestory();
		}

		// Adfuri 解放
		AdfurikunIntersAd.adfurikunIntersAdFinalizeAll();

		// 動画リワード解放
		if (movieAdfuri != null) {
			Utils.trace(TAG, "movieAdfuri.onDestroy");
			movieAdfuri.onDestroy();
			// Clearing the field makes any later lifecycle hook skip the destroyed object.
			movieAdfuri = null;
		}
	}

	private void adOnStart() {
		// Called from onStart after Tapjoy's session starts.
		Utils.trace(TAG, "adOnStart");

		// 動画リワード
		if (movieAdfuri != null) {
			Utils.trace(TAG, "movieAdfuri.onStart");
			movieAdfuri.onStart();
		}
	}

	private void adOnStop() {
		// Called from onStop before Tapjoy's session ends.
		Utils.trace(TAG, "adOnStop");

		// 動画リワード
		if (movieAdfuri != null) {
			Utils.trace(TAG, "movieAdfuri.onStop");
			movieAdfuri.onStop();
		}
	}
	//============================================================================
	//	広告制御
	//============================================================================

	//----------------------------------------------------------------------------
	//	次回表示用インタースティシャルを表示
	//----------------------------------------------------------------------------
	public void adNendInterstitial()
	{
		// 複数が同じタイミングでだされないようにダイアログ開いている状態では入れない
		if (interstitialNendLoaded && !interstitialNendDisp) {
			// インタースティシャル表示
			NendAdInterstitial.NendAdInterstitialShowResult result =
					NendAdInterstitial.showAd(this, new NendAdInterstitial.OnClickListener() {

						@Override
						public void onClick(NendAdInterstitial.NendAdInterstitialClickType clickType) {
							// Every click type, CLOSE, DOWNLOAD or any other, clears the display
							// flag.
							switch (clickType) {
								case CLOSE:{
									Utils.trace(TAG, "NEND CLOSE");
									interstitialNendDisp = false;
									break;
								}
								case DOWNLOAD:{
									Utils.trace(TAG, "NEND DOWNLOAD");
									interstitialNendDisp = false;
									break;
								}
								default:
									Utils.trace(TAG, "NEND default");
									interstitialNendDisp = false; break;
							}
						}
					});

			// Only AD_SHOW_SUCCESS marks the interstitial as displayed. Every other result leaves
			// the flag false, so a later call can try again.
			switch (result) {
				//表示に成功しました。
				case AD_SHOW_SUCCESS:
					Utils.trace(TAG, "NEND AD_SHOW_SUCCESS");
					interstitialNendDisp = true;
					break;

				//まだ広告はロードされていません。
				case AD_LOAD_INCOMPLETE:
					Utils.trace(TAG, "NEND AD_LOAD_INCOMPLETE");
					break;

				//広告リクエスト中もしくはロード中です。
				case AD_REQUEST_INCOMPLETE:
					Utils.trace(TAG, "NEND AD_REQUEST_INCOMPLETE");
					break;

				//広告の保持件数が足りないため広告がダウンロードされていません。広告設定画面から保持件数を確認して下さい。
				case AD_DOWNLOAD_INCOMPLETE:
					Utils.trace(TAG, "NEND AD_DOWNLOAD_INCOMPLETE");
					break;

				//表示確率の設定によって表示されませんでした。
				case AD_FREQUENCY_NOT_RECHABLE:
					Utils.trace(TAG, "NEND AD_FREQUENCY_NOT_RECHABLE");
					break;

				//すでに全画面広告の表示をしています。
				case AD_SHOW_ALREADY:
					Utils.trace(TAG, "NEND AD_SHOW_ALREADY");
					break;

			}
		}
	}

	//----------------------------------------------------------------------------
	//	次回表示用インタースティシャルを表示
	//----------------------------------------------------------------------------
	public void adIMobileInterstitial() {
		// Logs both gating flags before the check.
		Utils.trace(TAG, "adIMobileInterstitial:" + interstitialIMobileLoaded + ":" + interstitialIMobileDisp);
		if (interstitialIMobileLoaded && !interstitialIMobileDisp) {
			String pub_id = "YOUR_IMOBILE_SPOT_ID_INTERSTITIAL";
			// Uses the same spot id that initIMobileInterstitial registered and started.
			ImobileSdkAd.showAd(this, pub_id);
		}
	}

	//----------------------------------------------------------------------------
	//	次回表示用インタースティシャルを表示
	//----------------------------------------------------------------------------
	public void adSPassInterstitial() {

	}

	//----------------------------------------------------------------------------
	//	次回表示用インタースティシャルを表示
	//----------------------------------------------------------------------------
	public void adAdfuriInterstitial() {
		// 複数が同じタイミングでだされないようにダイアログ開いている状態では入れない
		if (interstitialAdfuriLoaded && !interstitialAdfuriDisp) {

			Utils.trace(TAG, "adAdfuriInterstitial start");
			// The flag is set before showIntersAd, so a second call during display does nothing.
			// Each of the five callbacks clears it.
			interstitialAdfuriDisp = true;

			// 登録したインタースティシャル広告を表示する
			AdfurikunIntersAd.showIntersAd(this, 0, new OnAdfurikunIntersAdFinishListener() {
				@Override
				public void onAdfurikunIntersAdClose(int addId) {
					Utils.trace(TAG, "Adfuri onAdfurikunIntersAdClose");
					interstitialAdfuriDisp = false;
				}

				@Override
				public void onAdfurikunIntersAdCustomClose(int addId) {
					Utils.trace(TAG, "Adfuri onAdfurikunIntersAdCustomClose");
					interstitialAdfuriDisp = false;
				}

				@Override
				public void onAdfurikunIntersAdMaxEnd(int addId) {
					Utils.trace(TAG, "Adfuri onAdfurikunIntersAdMaxEnd");
					interstitialAdfuriDisp = false;
				}

				@Override
				public void onAdfurikunIntersAdSkip(int addId) {
					Utils.trace(TAG, "Adfuri onAdfurikunIntersAdSkip");
					interstitialAdfuriDisp = false;
				}

				@Override
				public void onAdfurikunIntersAdError(int addId, int errCode) {
					Utils.trace(TAG, "Adfuri onAdfurikunIntersAdError " + errCode);
					interstitialAdfuriDisp = false;
				}
			});
		}
	}

	//----------------------------------------------------------------------------
	//	次回表示用インタースティシャルを表示
	//----------------------------------------------------------------------------
	public void adAMoAdInterstitial() {

	}

	//----------------------------------------------------------------------------
	//	Adfuri 動画リワードの表示
	//----------------------------------------------------------------------------
	public void adAdfuriMovie() {

		Utils.trace(TAG, "adAdfuriMovie A");

		// 再生中でなく準備済みの場合は再生
		if (movieAdfuri != null && !movieAdfuriDisp && movieAdfuriLoaded) {

			// Playback resets movieDispComp and movieAdfuriFinish and sets movieAdfuriDisp. The
			// listener later sets movieAdfuriFinish, sets movieDispComp too on a full view, and
			// clears movieAdfuriLoaded.
			Utils.trace(TAG, "adAdfuriMovie B");
			movieDispComp = false; // 再生完了フラグをfalseに
			movieAdfuriDisp = true;
			movieAdfuriFinish = false;

			// No play happens while a movie is showing or before onPrepareSuccess.
			movieAdfuri.play();
		}
	}

	//----------------------------------------------------------------------------
	//	広告表示状態の切り替え
	//----------------------------------------------------------------------------
	public void adSenseCtrlDisp(int type, int bDisp)
	{
		// Dispatches by slot. Banner and icon slots toggle their layout's visibility for the
		// listed kinds, with bannerHidden tracking the current state. The interstitial slot shows
		// one from its network, and the movie slot plays the reward movie. bDisp is read only for
		// banner and icon slots.
		Utils.trace(TAG, "adCtrlDisp:" + type + " " + bDisp);

		switch (type) {
			case ADTYPE_BANNER_T:
			case ADTYPE_BANNER_B:
			case ADTYPE_ICON1:
			case ADTYPE_ICON2:
			case ADTYPE_ICON3:
			case ADTYPE_ICON_BANNER: {

				LinearLayout adLayout = null;
				// 種類ごとのレイアウト取得
				switch (type) {
					case ADTYPE_BANNER_T: adLayout = ((LinearLayout) findViewById(R.id.layout_adBannerT)); break;
					case ADTYPE_BANNER_B: adLayout = ((LinearLayout) findViewById(R.id.layout_adBannerB)); break;
					case ADTYPE_ICON1:	  adLayout = ((LinearLayout) findViewById(R.id.layout_adIcon1)); break;
					case ADTYPE_ICON2:	  adLayout = ((LinearLayout) findViewById(R.id.layout_adIcon2)); break;
					case ADTYPE_ICON3:	  adLayout = ((LinearLayout) findViewById(R.id.layout_adIcon3)); break;
					case ADTYPE_ICON_BANNER: adLayout = ((LinearLayout) findViewById(R.id.layout_adIcon4)); break;
				}

				// A slot whose kind is not listed below keeps its current visibility.
				if (adLayout != null) {
					switch (adMakerType[type]) {
						case ADKIND_IMOBILE:
						case ADKIND_NEND:
						case ADKIND_APPP:
						case ADKIND_ADFURI:
						case ADKIND_AMOAD: {
							Utils.trace(TAG, "hid:" + bannerHidden[type]);
							if (bDisp != ADCTRL_VISIBLE && bannerHidden[type]) {
								Utils.trace(TAG, "VISIBLE");
								adLayout.setVisibility(View.VISIBLE);
								bannerHidden[type] = false;
							}
							else if (bDisp == ADCTRL_VISIBLE && !bannerHidden[type]) {
								Utils.trace(TAG, "GONE");
								adLayout.setVisibility(View.GONE);
								bannerHidden[type] = true;
							}
							break;
						}
					}
				}
				break;
			}
			case ADTYPE_INTERSTITIAL:
				// Each call tries to show one interstitial from the slot's network.
				Utils.trace(TAG, "ADTYPE_INTERSTITIAL:" + adMakerType[ADTYPE_INTERSTITIAL]);
				switch (adMakerType[ADTYPE_INTERSTITIAL]) {
					case ADKIND_IMOBILE:
						adIMobileInterstitial();
						break;
					case ADKIND_NEND:
						adNendInterstitial();
						break;
					case ADKIND_IMOB_NEND:
						// 交互に表示
						if (!interstitialNendDisp && !interstitialIMobileDisp) {
							// Alternates only while neither network is showing one.
							// interstitialFlg false picks Nend and flips to true, so calls go
							// Nend, i-mobile, Nend, and so on. The flag flips even when the chosen
							// network has nothing loaded, so that call shows nothing.
							if (!interstitialFlg) {
								interstitialFlg = true;
								adNendInterstitial();
							}
							else {
								interstitialFlg = false;
								adIMobileInterstitial();
							}
						}
						break;
					case ADKIND_ADFURI:
						adAdfuriInterstitial();
						break;
					case ADKIND_AMOAD:
						adAMoAdInterstitial();
						break;

					default:
						break;
				}

				break;
			case  ADTYPE_MOVIE:
				switch (adMakerType[ADTYPE_MOVIE]) {
					case ADKIND_ADFURI: adAdfuriMovie();
					default: break;
				}
		}
	}
	/**
	 * Starts false, so the first alternating call goes to Nend.
	 */
	private boolean interstitialFlg = false;
	public void adSenseCtrl(int type) {
		Utils.trace(TAG, "adCtrl " + type);
	}
	//============================================================================
	//	サードパーティ系UI
	//============================================================================
	//----------------------------------------------------------------------------
	//	Analytics送信
	//----------------------------------------------------------------------------
	public void sendGoogleAnalytics(String screen, String action) {
		// Sends one Google Analytics event with the screen name set on the tracker first, the
		// fixed category Category and the label label. It also logs a Firebase SELECT_CONTENT
		// event with SCREEN and ACTION params.
		Utils.trace(TAG, "sendGoogleAnalytics:[" + screen + "] [" + action + "]");
		Tracker t = ((Appli)getApplication()).getTracker(
				Appli.TrackerName.APP_TRACKER);
		t.setScreenName(screen);
		t.send(new HitBuilders.EventBuilder()
				.setCategory("Category")
				.setAction(action)
				.setLabel("label")
				.build());

		// FIrebase Analytics送信
		Bundle params = new Bundle();
		params.putString("SCREEN", screen);
		params.putString("ACTION", action);
		// firebase_analytics is never assigned in this class, so other code must set it before
		// this runs.
		firebase_analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
	}

	//============================================================================
	//	Social系UI
	//============================================================================
	//----------------------------------------------------------------------------
	//	Facebook
	//----------------------------------------------------------------------------
    public void sendFacebook(String txt, String url, Bitmap img) {

        // If the target package is installed, the image is saved to shared storage. An ACTION_SEND
        // restricted to that package then carries the image Uri and the text and url joined by a
        // space. Otherwise the store page for the package opens.
        if (isShareAppInstall(FACEBOOK_ID)) {
            Uri imageuri = addImageAsApplication(img);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setPackage(FACEBOOK_ID);
            // The type is image/jpg even though the file is registered as image/jpeg. A null Uri
            // from addImageAsApplication still sends the text.
            intent.setType("image/jpg");
            intent.putExtra(Intent.EXTRA_STREAM, imageuri);
            intent.putExtra(Intent.EXTRA_TEXT, txt + " " +  url);
            startActivity(intent);
        }else{
            // インストールのページを表示する
            shareAppDl(FACEBOOK_ID);
        }
    }

	//----------------------------------------------------------------------------
	//	Twitter
	//----------------------------------------------------------------------------
    public void sendTwitter(String txt, String url, Bitmap img) {

        // twitterがインストールされているか？
        if (isShareAppInstall(TWITTER_ID)) {
            // Same flow as sendFacebook, aimed at TWITTER_ID.
            Uri imageuri = addImageAsApplication(img);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setPackage(TWITTER_ID);
            intent.setType("image/jpg");
            intent.putExtra(Intent.EXTRA_STREAM, imageuri);
            intent.putExtra(Intent.EXTRA_TEXT, txt + " " + url);
            startActivity(intent);
        } else {
            // インストールのページを表示する
            shareAppDl(TWITTER_ID);
        }
    }

	//----------------------------------------------------------------------------
	//	シェア系アプリインストール判定
	//----------------------------------------------------------------------------

	private final String GMAIL_ID = "com.google.android.gm";
	private final String LINE_ID = "jp.naver.line.android";
	private final String FACEBOOK_ID = "com.facebook.katana";
	private final String TWITTER_ID = "com.twitter.android";

	/**
	 * getApplicationInfo throws NameNotFoundException for a package that is not installed, and
	 * that case returns false.
	 */
	private Boolean isShareAppInstall( String share_id ) {

        try{
            getPackageManager().getApplicationInfo(share_id,
                    PackageManager.GET_META_DATA);
        }catch( PackageManager.NameNotFoundException e ){
            return false;
        }
        return true;
    }

	//---------------------------------------------------------------------------
	//	シェア系アプリインストール促進処理
	//----------------------------------------------------------------------------
	private void shareAppDl(String share_id){
		// Uses a market URI. If no app can handle it, the exception is only printed and nothing
		// opens.
		final Uri uri = Uri.parse("market://details?id=" + share_id);
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the bitmap as a JPEG at quality 75 to Pictures/scrnshot.jpg on external storage,
	 * replacing any earlier file. It then inserts a MediaStore image row pointing at that path and
	 * returns the Uri from insert. Returns null if creating or opening the file throws.
	 */
	public Uri addImageAsApplication(Bitmap source){
		final Uri IMAGE_URI = Images.Media.EXTERNAL_CONTENT_URI;
		String PATH = Environment.getExternalStorageDirectory().toString()+
				"/Pictures";
		String name = "scrnshot.jpg";
		OutputStream outputStream = null;
		try {
			File dir = new File(PATH);
			File file = null;
			// mkdirs's result is not read. A missing directory shows up as an exception from
			// createNewFile.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			file = new File(PATH, name);
			// The earlier file is deleted so createNewFile can succeed on each call.
			if (file.exists()) {
				file.delete();
			}
			// 作成できなかった場合も登録処理は行う
			if (file.createNewFile()) {
				// Reached only when createNewFile returns true. Otherwise nothing is written, but
				// the row is still inserted below.
				outputStream = new FileOutputStream(file);
				source.compress(CompressFormat.JPEG, 75, outputStream);
			}
		} catch (FileNotFoundException e) {
			Utils.trace(TAG, e.toString());
			return null;
		} catch (IOException e) {
			Utils.trace(TAG, e.toString());
			return null;
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Throwable t) {
				}
			}
		}

		// IMAGE情報をContentResolverに登録
		ContentResolver cr = getContentResolver();
		// 7 is only an initial capacity; five values are put.
		ContentValues values = new ContentValues(7);
		values.put(Images.Media.TITLE, name);
		values.put(Images.Media.DISPLAY_NAME, name);
		values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());
		values.put(Images.Media.MIME_TYPE, "image/jpeg");
		values.put(Images.Media.DATA, PATH+"/"+name);
		// The Uri comes from the MediaStore insert, and the share intents pass it as EXTRA_STREAM.
		return cr.insert(IMAGE_URI, values);
	}
}
