/*
 * Checks that one sendGoogleAnalytics call reaches both the Analytics tracker and Firebase,
 * reading each back from its log tag.
 */
package jp.co.evmeto.appcore;

import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import jp.co.evmeto.appcore.proxy.JavaUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** sendGoogleAnalytics reaches the Analytics tracker and Firebase. */
public class AnalyticsTest extends AppTest {
	/**
	 * Joins all messages of a tag into one newline-separated string.
	 */
	private static String log(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.joining("\n"));
	}

	@Test
	public void screenAndActionReachTrackerAndFirebase() throws Exception {
		JavaUtil.sendGoogleAnalytics("title", "start");
		Launch.idle();
		// The screen and action come from the call, while the category and label come out as the
		// fixed values Category and label.
		assertTrue(log("Tracker"), log("Tracker").contains("send screen=title {category=Category, action=start, label=label}"));
		String firebase = log("FirebaseAnalytics");
		// Each Firebase line is checked on its own, and only for its event name and two values, so
		// other parameters and their order do not matter.
		assertTrue(firebase, List.of(firebase.split("\n")).stream().anyMatch(l -> l.startsWith("logEvent select_content ")
				&& l.contains(" SCREEN=title") && l.contains(" ACTION=start")));
	}
}
