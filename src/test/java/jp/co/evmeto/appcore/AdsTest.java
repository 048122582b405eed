/*
 * Drives the ad code through JavaUtil the way the game does and checks the result in the test
 * activity. initAd takes one kind per slot, eight in all: slots 0 to 5 are the banner and icon
 * layouts, 6 is the interstitial and 7 is the movie. The tests read views, dialogs, Disp flags and
 * the SDK log tags, and close ad dialogs with their positive button.
 */
package jp.co.evmeto.appcore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.stream.Collectors;

import jp.co.evmeto.appcore.proxy.JavaUtil;
import jp.tjkapp.adfurikunsdk.AdfurikunLayout;
import net.nend.android.NendAdIconLayout;
import net.nend.android.NendAdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Ads: initSDK/initAd as the game calls them, then adSenseCtrlDisp and the Disp flags. */
public class AdsTest extends AppTest {
	/**
	 * Index i here is slot i for adSenseCtrlDisp: the first two are banners and the other four are
	 * icons.
	 */
	private static final int[] SLOTS = { R.id.layout_adBannerT, R.id.layout_adBannerB, R.id.layout_adIcon1,
			R.id.layout_adIcon2, R.id.layout_adIcon3, R.id.layout_adIcon4 };

	private void initAd(int... kinds) throws Exception {
		JavaUtil.initSDK();
		JavaUtil.initAd(kinds);
		Launch.idle();
	}

	private void show(int slot, int disp) throws Exception {
		JavaUtil.adSenseCtrlDisp(slot, disp);
		Launch.idle();
	}

	/** Presses the open ad dialog's close button and returns its title. */
	private String closeAd() throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String title = String.valueOf(shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Launch.idle();
		return title;
	}

	private static List<String> log(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	@Test
	public void eachSlotHoldsItsMakersViewHiddenUntilShown() throws Exception {
		// kinds: 1 i-mobile (plain TextView placeholder), 2 nend, 6 adfurikun
		int[][] kinds = { { 1, 2, 2, 1, 2, 1, 0, 0 }, { 6, 6, 1, 2, 1, 2, 0, 0 } };
		// A nend kind gives a NendAdView in a banner slot and a NendAdIconLayout in an icon slot;
		// config 0 has kind 2 at slot 1 (a banner) and at slot 2 (an icon).
		Class<?>[][] views = { { TextView.class, NendAdView.class, NendAdIconLayout.class, TextView.class, NendAdIconLayout.class, TextView.class },
				{ AdfurikunLayout.class, AdfurikunLayout.class, TextView.class, NendAdIconLayout.class, TextView.class, NendAdIconLayout.class } };
		for (int k = 0; k < kinds.length; k++) {
			// Each configuration needs a fresh activity, so the current one is ended and a new one
			// started before the second initAd.
			if (k > 0) {
				Launch.end();
				activity = Launch.start();
			}
			initAd(kinds[k]);
			for (int slot = 0; slot < SLOTS.length; slot++) {
				ViewGroup layout = activity.findViewById(SLOTS[slot]);
				String at = "config " + k + " slot " + slot;
				assertEquals(at, 1, layout.getChildCount());
				assertEquals(at, views[k][slot], layout.getChildAt(0).getClass());
				assertEquals(at, View.GONE, layout.getVisibility());
				show(slot, 1);
				assertEquals(at, View.VISIBLE, layout.getVisibility());
				show(slot, 0);
				assertEquals(at, View.GONE, layout.getVisibility());
			}
		}
	}

	@Test
	public void interstitialIsOpenUntilClosed() throws Exception {
		// adInterstitialDisp reads 1 only while the interstitial dialog is open; with kind 6 the
		// dialog's title is MainActivity.INTERSAD_TITLEBAR_TEXT.
		initAd(0, 0, 0, 0, 0, 0, 6, 0);
		assertEquals(0, JavaUtil.adInterstitialDisp(0));
		show(6, 1);
		assertEquals(1, JavaUtil.adInterstitialDisp(0));
		assertEquals(MainActivity.INTERSAD_TITLEBAR_TEXT, closeAd());
		assertEquals(0, JavaUtil.adInterstitialDisp(0));
	}

	@Test
	public void kind4AlternatesNendAndIMobile() throws Exception {
		initAd(0, 0, 0, 0, 0, 0, 4, 0);
		// Kind 4 switches maker on each show, starting with nend, as the dialog titles show.
		for (String maker : new String[] { "nend", "i-mobile", "nend" }) {
			show(6, 1);
			assertEquals(maker, 1, JavaUtil.adInterstitialDisp(0));
			assertEquals(maker, closeAd());
			assertEquals(maker, 0, JavaUtil.adInterstitialDisp(0));
		}
	}

	@Test
	public void movieFlagsBeforeDuringAndAfterPlaying() throws Exception {
		initAd(0, 0, 0, 0, 0, 0, 0, 6);
		// The flags are bits, so after the movie is closed the value is 2 | 8 | 4 = 14.
		assertEquals(4, JavaUtil.adMovieDisp(0)); // loaded
		show(7, 1);
		assertEquals(1 | 4, JavaUtil.adMovieDisp(0)); // playing
		closeAd();
		// complete and finished; the stand-in has the next movie loaded at once
		assertEquals(2 | 8 | 4, JavaUtil.adMovieDisp(0));
	}

	@Test
	public void lifecycleReachesTheSdks() throws Exception {
		initAd(1, 0, 0, 0, 0, 0, 0, 6);
		// The log is cleared after initAd so that only the lifecycle calls below count. The movie
		// SDK sees each step and then the shutdown, the session log shows end, start, end, and the
		// other two SDKs each get one teardown call.
		ShadowLog.clear();
		Launch.controller.pause().stop().restart().resume();
		Launch.end();
		assertEquals(List.of("onPause", "onStop", "onStart", "onResume", "onPause", "onStop", "onDestroy"), log("AdfurikunMovieReward"));
		assertEquals(List.of("endSession", "startSession", "endSession"), log("Tapjoy"));
		assertEquals(List.of("activityDestory"), log("ImobileSdkAd"));
		assertEquals(List.of("adfurikunIntersAdFinalizeAll"), log("AdfurikunIntersAd"));
	}
}
