/*
 * OpenGL view that drives a native engine on the GL thread. A custom window surface factory starts
 * a background thread whenever a surface is created, and that thread requests a render every
 * FPS_MS. onDrawFrame acts as a small state machine: the first frame initializes the native side,
 * a pending finish request shuts it down and finishes the activity, and other frames run event
 * dispatch and the native main loop after a startup delay, optionally copying pixels into a
 * bitmap. Touches go to EventForNative from the UI thread, and each Native call is made under the
 * Native class lock. Debug views are wired up and hidden on the UI thread.
 */
package jp.co.evmeto.appcore;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.nio.IntBuffer;
import java.util.Timer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import jp.co.evmeto.appcore.proxy.EventForNative;
import jp.co.evmeto.appcore.proxy.Native;

public class MainGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {
	private static String TAG = "appcore/MainGLSurfaceView";
	
	/**
	 * Written by requestFinish on the caller's thread and read on the GL thread, hence volatile.
	 */
	private volatile boolean request_finish_;							// finish()の要求を受けた
	private Handler ui_handler_;								// UIスレッドにポストしたい場合使用する
	private boolean initialized_;								// 初期化完了済みフラグ
	private boolean finished_;									// アプリ終了フラグ
	/**
	 * Frames still to skip before the main loop runs; createWindowSurface resets it to 10 for each
	 * new surface.
	 */
	private int delay_mainloop_count_;
	
	/**
	 * Set by other code to ask the next main-loop frame to read back pixels; onDrawFrame clears it
	 * and stores the result in captured.
	 */
	public boolean capture;
	public Bitmap captured;
	
	public MainGLSurfaceView(Context context) {
		super(context);
		initGLSurfaceView();
	}
	public MainGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGLSurfaceView();
	}
	
	private void initGLSurfaceView() {
		Utils.trace(TAG, "initGLSurfaceView()");
		
		// Must precede setRenderer, because GLSurfaceView rejects a new window surface factory
		// once a renderer is set.
		setEGLWindowSurfaceFactory(new OurWindowSurfaceFactory(getHolder()));
		
		try {
			ui_handler_ = new Handler(Looper.getMainLooper());
			setRenderer(this);
			// In WHEN_DIRTY mode frames are drawn only when UpdateThread calls requestRender, so
			// that thread alone sets the frame rate.
			setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			setPreserveEGLContextOnPause(true);
		} catch (NullPointerException issue_adt) {
			issue_adt.printStackTrace();
		}

		initialized_ = false;
		finished_ = false;
		request_finish_ = false;
		delay_mainloop_count_ = 0;
		capture = false;
		captured = null;
		
		// UIスレッドでデバッグ表示用のビューを設定する
		ui_handler_.post(new Runnable() {
			@Override
			public void run() {
				final ViewGroup root_view = Utils.findViewByIdUP(MainGLSurfaceView.this, R.id.root);
				final TextView debug_text = (TextView)root_view.findViewById(R.id.textViewDebug);
				MainGLSurfaceView.this.debug_text_ = debug_text;
				final ImageButton debug_button = (ImageButton)root_view.findViewById(R.id.buttonDebug);
				final Button debug_sound_button = (Button)root_view.findViewById(R.id.buttonDebugSound);
				debug_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The class monitor is shared with debugUpdate, so the mode never changes
						// while a debug string is being built.
						synchronized (MainGLSurfaceView.class) {
							v.playSoundEffect(SoundEffectConstants.CLICK);
							// Cycles 0, 1, 2: debugUpdate shows FPS and memory in mode 0, FPS only
							// in mode 1 and nothing in mode 2.
							MainGLSurfaceView.this.debug_draw_mode_++;
							MainGLSurfaceView.this.debug_draw_mode_ %= 3;
							MainGLSurfaceView.this.debug_text_.setText("");
						}
					}
				});
				if (Define.DEBUG_SOUND_TEST) {
					debug_sound_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MainGLSurfaceView.this.queueEvent(new Runnable() { public void run() {
								for (int i = 0; i < 100; i++) {
									final int idx = (int)(Math.random() * 3);
									switch (idx) {
									default:
										break;
									}
								}
							}});
						}
					});
				}
				// All debug views are hidden after wiring, so they stay invisible unless other
				// code shows them.
				MainGLSurfaceView.this.debug_text_.setVisibility(View.GONE);
				debug_button.setVisibility(View.GONE);
				debug_sound_button.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Fits a 640x1136 area inside the offered size; example: 1080x1920 gives sw 1.6875 and sh
		// about 1.690, so s is 1.6875 and the view measures 1080x1917.
		final int w = MeasureSpec.getSize(widthMeasureSpec);
		final int h = MeasureSpec.getSize(heightMeasureSpec);
		
		final float vw = Define.IPHONE5_SCREEN_WIDTH;
		final float vh = Define.IPHONE5_SCREEN_HEIGHT;
		// ViewPortにフィットさせる
		final float sw = w / vw;
		final float sh = h / vh;
		final float s = Math.min(sw, sh);
		
		int mw = Math.round(vw * s);
		int mh = Math.round(vh * s);
		// Clamping keeps rounding from pushing a side past the size offered.
		if (mw > w) mw = w;
		if (mh > h) mh = h;
		// UNSPECIFIED has zero mode bits, so the packed value equals the plain size passed to
		// setMeasuredDimension.
		mw = MeasureSpec.makeMeasureSpec(mw, MeasureSpec.UNSPECIFIED);
		mh = MeasureSpec.makeMeasureSpec(mh, MeasureSpec.UNSPECIFIED);
		
		setMeasuredDimension(mw, mh);
	}
	
	/**
	 * 更新
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		// The buffer is cleared on every frame, including the setup and shutdown frames that draw
		// nothing else.
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
		// The first frame sets up the native side with the view's current size, then calls
		// initCGM; the cast requires that this view lives in MainActivity.
		if (! initialized_) {
			initialized_ = true;
			synchronized (Native.class) {
				Native.initWithFrame(0, 0, getWidth(), getHeight());
				MainActivity activity = (MainActivity)getContext();
				activity.initCGM();
			}
		} else if (request_finish_) {
			// Cleared at once so shutdown runs a single time; the isFinishing check skips
			// applicationWillTerminate if the activity is already closing.
			request_finish_ = false;
			final Activity activity = (Activity)getContext();
			if (! activity.isFinishing()) {
				synchronized (Native.class) {
					Native.applicationWillTerminate();
				}
				// finished_ stops all later main-loop frames; finish() is posted to the main
				// looper.
				finished_ = true;
				ui_handler_.post(new Runnable() {
					@Override
					public void run() {
						activity.finish();
					}
				});
			}
		} else if (! finished_) {
			// Skips the first 10 frames after each new window surface before the native loop runs.
			if (delay_mainloop_count_ > 0) {
				-- delay_mainloop_count_;
			} else {
				synchronized (Native.class) {
					EventForNative.eventProc();
					Native.mainloop();
					
					if (capture) {
                        int x = 0;
                        // Reads a band starting 100/1136 of the height from the bottom and
                        // 936/1136 tall; with a height of 1136 that is y 100, h 936.
                        int y = getHeight() * 100/ Define.IPHONE5_SCREEN_HEIGHT;
                        int w = getWidth();
                        int h = getHeight() * 936/ Define.IPHONE5_SCREEN_HEIGHT;
						
						int bitmapBuffer[] = new int[w * h];
						int bitmapSource[] = new int[w * h];
						IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
						intBuffer.position(0);
						
						try {
							gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);
							// GL rows come bottom-up, so row i goes to row h-i-1; on little-endian
							// devices each RGBA read lands as an ABGR int, and swapping the red
							// and blue bytes yields ARGB for the bitmap.
							for (int i = 0; i < h; i++) {
								int offset1 = i * w;
								int offset2 = (h - i - 1) * w;
								for (int j = 0; j < w; j++) {
									int texturePixel = bitmapBuffer[offset1 + j];
									int blue = (texturePixel >> 16) & 0xFF;
									int red = (texturePixel << 16) & 0x00FF0000;
									int pixel = (texturePixel & 0xFF00FF00) | red | blue;
									bitmapSource[offset2 + j] = pixel;
								}
							}
							Bitmap tmp = Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.ARGB_8888);
							// The result is scaled to IPHONE5_SCREEN_WIDTH by 1036 whatever the
							// view size.
							captured = Bitmap.createScaledBitmap(tmp, Define.IPHONE5_SCREEN_WIDTH, 1036, false);
							
						} catch (GLException e) {
							Utils.trace(TAG, "capture error " + e);
						}
						// Cleared even after a GLException, so a failed read is not retried on
						// every frame.
						capture = false;
					}
				}
			}
		}
	}//onDrawFrame
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Utils.trace(TAG, "onSurfaceChanged(" + width + ", " + height + ")");
		synchronized (Native.class) {
			// The view's own width and height are passed, not the width and height parameters.
			Native.onSurfaceChanged(0, 0, getWidth(), getHeight());
		}
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Utils.trace(TAG, "onSurfaceCreated()");
		synchronized (Native.class) {
			Native.onSurfaceCreated();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		int state;
		// Every action other than down and move, such as cancel or pointer events, is sent as UP,
		// with the first pointer's coordinates; onDrawFrame handles the queued input through
		// eventProc.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			state = EventForNative.TOUCH_STATE_DOWN;
			break;
		case MotionEvent.ACTION_MOVE:
			state = EventForNative.TOUCH_STATE_MOVE;
			break;
		default:
			state = EventForNative.TOUCH_STATE_UP;
			break;
		}
		EventForNative.addTouch(x, y, state);
		return true;
	}
	
	public boolean isInitialized() {
		return initialized_;
	}
	
	public boolean isFinished() {
		return finished_;
	}
	
	/**
	 * アプリ終了要求
	 */
	public void requestFinish() {
		// Takes effect on the next frame drawn after initialization; one earlier frame is spent
		// initializing.
		request_finish_ = true;
	}
	
	public boolean isRequestFinish() {
		return request_finish_;
	}
	
	// EGLSurfaceを作ったり、オブジェクトを生成する。アプリのメインループスレッドを作成してコントロールする。
	private class OurWindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory {
		private UpdateThread update_thread_;
		public OurWindowSurfaceFactory(SurfaceHolder h) {
		}
		
		@Override
		public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
			Utils.trace(TAG, "createWindowSurface()");
			
			// Runs on the GL thread, so the thread gets this name.
			Thread.currentThread().setName("app:GLThread");
			
			delay_mainloop_count_ = 10;
			fps_counter_ = 0;
			
			update_thread_ = new UpdateThread(MainGLSurfaceView.this);
			update_thread_.setName("app:UpdateThread");
			update_thread_.start();
			
			return egl.eglCreateWindowSurface(display, config, nativeWindow, null);
		}
		
		@Override
		public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
			Utils.trace(TAG, "destroySurface()");
			
			if (MainGLSurfaceView.this.debug_timer_ != null) {
				MainGLSurfaceView.this.debug_timer_.cancel();
				MainGLSurfaceView.this.debug_timer_ = null;
			}
			
			if (update_thread_ != null) {
				// cancel only clears the flag; the thread checks it after each 1 ms sleep, so the
				// 100 ms join normally sees it exit, and interruption is ignored.
				update_thread_.cancel();
				try {
					update_thread_.join(100); // 終了待ち
				} catch (InterruptedException e) {
				}
				update_thread_ = null;
			}
			
			egl.eglDestroySurface(display, surface);
		}
	}
	
	/**
	 * Calls requestRender, then sleeps in 1 ms steps until FPS_MS has passed since the request;
	 * example: a request at t=0 allows the next at about 16 ms.
	 */
	private static class UpdateThread extends Thread {
		private volatile boolean active_ = true;
		private GLSurfaceView gl_surface_view_;
		
		public UpdateThread(GLSurfaceView gl_surface_view) {
			super(UpdateThread.class.getSimpleName());
			gl_surface_view_ = gl_surface_view;
		}
		
		public void cancel() {
			active_ = false;
		}
		
		@Override
		public void run() {
			while (active_) {
				final long start_time = SystemClock.elapsedRealtime();
				gl_surface_view_.requestRender();
				// The inner wait also checks active_, so cancel ends the thread within about one
				// sleep.
				while (active_) {
					final long now_time = SystemClock.elapsedRealtime();
					if (now_time - start_time >= Define.FPS_MS) {
						break;
					}
					try { Thread.sleep(1); } catch (Exception e) {}
				}
			}
		}
	}
	
	private int debug_draw_mode_;
	private Timer debug_timer_;
	private TextView debug_text_;
	private int fps_counter_;
	/**
	 * fps_counter_ is changed only under the class monitor, which debugUpdate holds while it reads
	 * and resets it.
	 */
	private void debugFrameCount() {
		synchronized (MainGLSurfaceView.class) {
			fps_counter_++;
		}
	}
	/**
	 * Takes the frame count since the last call, resets it and builds the text for the current
	 * mode; the UI thread sets it, and any exception is ignored.
	 */
	private void debugUpdate() {
		try {
			synchronized (MainGLSurfaceView.class) {
				final int fps = fps_counter_;
				fps_counter_ = 0;
				
				if (debug_draw_mode_ == 0 || debug_draw_mode_ == 1) {
					final StringBuffer str = new StringBuffer();

					str.append(String.format("FPS:%3d", fps));
					
					if (debug_draw_mode_ == 0) {
						ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
						ActivityManager am = (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);
						am.getMemoryInfo(info);
						// 空きメモリ
						str.append(String.format("\nlinux heap avail:%.3fMB", info.availMem / 1024.0f / 1024.0f));
						// Nativeのメモリ
						long native_total_size = android.os.Debug.getNativeHeapSize();
						long native_allocated_size = android.os.Debug.getNativeHeapAllocatedSize();
						str.append(String.format("\napp native heap:%.3f/%.3fMB", native_allocated_size / 1024.0f / 1024.0f, native_total_size / 1024.0f / 1024.0f));
						// dalvikのメモリ
						Runtime runtime = Runtime.getRuntime();
						long dalvik_total_size = runtime.totalMemory();
						long dalvik_used_size = dalvik_total_size - runtime.freeMemory();
						long dalvik_heap_max_size = runtime.maxMemory();
						str.append(String.format("\napp dalvik heap:%.3f/%.3fMB(MAX:%d)", dalvik_used_size / 1024.0f / 1024.0f, dalvik_total_size / 1024.0f / 1024.0f, dalvik_heap_max_size / 1024 / 1024));
					}
					ui_handler_.post(new Runnable() { @Override public void run() {
						if (MainGLSurfaceView.this.debug_text_ != null) {
                            debug_text_.setText(str.toString());
						}
					}});
				}
			}
		} catch (Exception e) {}
	}
	
	
}
