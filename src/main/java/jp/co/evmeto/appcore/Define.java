/*
 * Constants shared across appcore: build switches, preference and storage key names, directory
 * names, reference screen sizes used for layout scaling, frame timing and the names of data files
 * installed with the APK. As interface fields they are implicitly public, static and final, and
 * the compile-time constants are inlined into the classes that use them.
 */
package jp.co.evmeto.appcore;

public interface Define {
	// 共通設定
	static final boolean DEBUG						= false;	// デバッグ/リリースビルド選択
	/**
	 * When true, MainGLSurfaceView attaches a click listener to the debug sound button.
	 */
	static final boolean DEBUG_SOUND_TEST			= true;

	static final String RECEIPT_BACKUP_KEY			= "receipt_backup";		// レシートバックアップ取得キー名
	static final String PURCHASE_LOG_KEY			= "purchase_log";		// アプリ内起動時に未処理の課金をバックアップ取得するキー名
	static final String PREFERENCES_NAME			= "pref";				// プリファレンス名
	static final String RESOURCE_DIRNAME 			= "resources";			// リソースファイルの置き場所
	static final String APPSUPPORT_DIRNAME			= "documents";			// 動的アップデート可能ファイルの置き場所
	/**
	 * Same value as APPSUPPORT_DIRNAME, so both kinds of file resolve to one directory name.
	 */
	static final String DOCUMENT_DIRNAME			= "documents";			// ユーザ生成データファイルの置き場所

	static final byte[] RECEIPT_ENCRYPT_KEY			= "RECEIPT_ENCRYPT_KEY_PLACEHOLDER".getBytes();
	
	
	// 画面サイズなど
	static final int		NETCONN_MAX				= 20;
	static final int		IPAD_SCREEN_WIDTH		= 1024;
	static final int		IPAD_SCREEN_HEIGHT		= 768;
	static final float		IPAD_SCREEN_ASPECT_RATIO	= (float)IPAD_SCREEN_WIDTH / (float)IPAD_SCREEN_HEIGHT;
	static final int		IPHONE5_SCREEN_WIDTH	= 640;
	static final int		IPHONE5_SCREEN_HEIGHT	= 1136;
	/**
	 * 640 / 1136 is about 0.563; MainGLSurfaceView sizes itself to this portrait shape.
	 */
	static final float		IPHONE5_SCREEN_ASPECT_RATIO	= (float)IPHONE5_SCREEN_WIDTH / (float)IPHONE5_SCREEN_HEIGHT;
	static final int		FPS						= 60;
	/**
	 * Integer division gives 1000 / 60 = 16 ms, so UpdateThread requests a frame at most every 16
	 * ms, about 62.5 per second.
	 */
	static final int		FPS_MS					= 1000/FPS;
	
	static final boolean USE_EXTERNAL_STORAGE		= true; // trueにすると外部ストレージを使います
	
										// APK本体と一緒にインストールする内蔵データのファイル名
	static final String BUILTIN_FILENAME1			= "data_phn_0.dat";
	static final String BUILTIN_FILENAME2			= "data_jp_ph5_1.dat";
}
