package jp.co.evmeto.appcore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: plays the host's part under Robolectric. It points nativeLibraryDir at the native
 * stand-in, provides the store's billing service stand-in, boots the manifest's launcher activity
 * with window focus, plays the GL thread's part (which Robolectric lacks) and ends the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	/** A GL10 that does nothing. */
	public static final GL10 GL = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> null);

	public static BillingServiceStandIn store;
	public static ActivityController<? extends MainActivity> controller;
	public static MainGLSurfaceView view;

	public static MainActivity start() throws Exception {
		view = null;
		Application app = RuntimeEnvironment.getApplication();
		app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
		store = new BillingServiceStandIn(app);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "BillingService"), store);
		Intent launcher = Utils.getRunIntent(app);
		controller = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(MainActivity.class), launcher).setup();
		controller.windowFocusChanged(true);
		idle();
		MainActivity activity = controller.get();
		view = (MainGLSurfaceView)activity.findViewById(R.id.mainGLSurfaceView);
		view.onSurfaceCreated(GL, null);
		view.onSurfaceChanged(GL, view.getWidth(), view.getHeight());
		return activity;
	}

	/** Runs what was posted to the UI thread and waits for the GL thread's queued events. */
	public static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		if (view != null) {
			CountDownLatch done = new CountDownLatch(1);
			view.queueEvent(done::countDown);
			done.await(5, TimeUnit.SECONDS);
		}
	}

	public static void frames(int count) throws InterruptedException {
		for (int i = 0; i < count; i++) {
			view.onDrawFrame(GL);
			idle();
		}
	}

	public static void end() throws InterruptedException {
		controller.get().finish();
		controller.pause().stop().destroy();
		view = null;
		idle();
	}

	@Test
	public void run() throws Exception {
		start();
		frames(3);
		end();
	}
}
