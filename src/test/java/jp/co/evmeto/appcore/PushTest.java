package jp.co.evmeto.appcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** A push notification's intent reaches the app package's GCMIntentService. */
public class PushTest extends AppTest {
	@Test
	public void notificationIntentReachesLaunchCallback() throws Exception {
		Intent push = new Intent(activity, activity.getClass())
				.putExtra("konect.notification.id", "n7")
				.putExtra("konect.notification.message", "Stamina is full")
				.putExtra("konect.notification.extra", "{\"stage\":3}");
		Launch.controller.newIntent(push);
		Launch.controller.pause().resume();
		List<String> log = ShadowLog.getLogsForTag("KonectNotificationsAPI").stream().map(l -> l.msg).collect(Collectors.toList());
		assertEquals("initialize callback=" + activity.getPackageName() + ".GCMIntentService", log.get(0));
		assertTrue(log.toString(), log.size() > 1);
		for (String line : log.subList(1, log.size())) {
			assertEquals("processIntent launch from notification id=n7 message=Stamina is full extra={\"stage\":3}", line);
		}
	}
}
