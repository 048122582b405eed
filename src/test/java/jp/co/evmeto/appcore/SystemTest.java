/*
 * Calls JavaUtil's system requests and checks through Robolectric shadows what reached Android.
 * The link tests read the next started activity's intent, and the clipboard test reads the primary
 * clip. The install test registers a package with the shadow package manager. The terminate test
 * checks the recorded game calls and the activity's finishing flag frame by frame.
 */
package jp.co.evmeto.appcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.List;

import jp.co.evmeto.appcore.proxy.JavaUtil;

import org.junit.Test;

/** What the game asks of the system: pages, the clipboard, other apps, and its own end. */
public class SystemTest extends AppTest {
	/**
	 * The two link tests share this helper. It idles so that queued work has run, then takes the
	 * next started intent and requires the view action before the caller checks its data string.
	 */
	private Intent started() throws Exception {
		Launch.idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent;
	}

	@Test
	public void openURLStartsViewer() throws Exception {
		JavaUtil.openURL("https://example.com/news?id=1");
		assertEquals("https://example.com/news?id=1", started().getDataString());
	}

	@Test
	public void openReviewPageOpensStore() throws Exception {
		JavaUtil.openReviewPage("jp.co.evmeto.maoujou4");
		assertEquals("market://details?id=jp.co.evmeto.maoujou4", started().getDataString());
	}

	@Test
	public void setClipboardCopiesText() throws Exception {
		JavaUtil.setClipboard("Code 1234");
		Launch.idle();
		ClipboardManager cm = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Code 1234", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void isAppliInstalledLooksUpPackage() throws Exception {
		assertFalse(JavaUtil.isAppliInstalled("com.example.other"));
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.other";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
		assertTrue(JavaUtil.isAppliInstalled("com.example.other"));
	}

	/** The end runs on the GL thread: nothing ends until a frame after the first has played. */
	@Test
	public void terminateEndsOnNextFrame() throws Exception {
		JavaUtil.terminateAppllication();
		Launch.idle();
		assertFalse(activity.isFinishing());
		Launch.frames(1);
		assertFalse(game().contains("applicationWillTerminate()"));
		// The next assertion expects game() to hold exactly one call, so this mark sets the point
		// that the later checks count from.
		markGame();
		Launch.frames(1);
		assertEquals(List.of("applicationWillTerminate()"), game());
		assertTrue(activity.isFinishing());
		Launch.frames(1);
		// A further frame does not send the terminate call a second time.
		assertEquals(List.of("applicationWillTerminate()"), game());
		Launch.end();
		// Leaving out the first entry, which is the terminate call, the list must hold no other
		// terminate call, so ending the activity does not report it again.
		assertFalse(game().subList(1, game().size()).contains("applicationWillTerminate()"));
	}
}
