/*
 * Checks what the app's start leaves behind in the activity that AppTest provides. The resources
 * and documents folders must exist, and both built-in data files must be in resources. The first
 * two recorded game calls must be the init with the library path and the launch-finished notice.
 * The second test overwrites one copied file, ends and starts the app again, and expects the file
 * to match the packaged asset byte for byte.
 */
package jp.co.evmeto.appcore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import jp.co.evmeto.appcore.proxy.JavaUtil;

public class StartTest extends AppTest {

	@Test
	public void startMakesFoldersCopiesDataFilesAndReachesTheGame() throws Exception {
		assertTrue(new File(JavaUtil.getResourcesDir()).isDirectory());
		assertTrue(new File(JavaUtil.getDocumentsDir()).isDirectory());
		assertTrue(JavaUtil.isFileExist(JavaUtil.getResourcesDir() + "/" + Define.BUILTIN_FILENAME1));
		assertTrue(JavaUtil.isFileExist(JavaUtil.getResourcesDir() + "/" + Define.BUILTIN_FILENAME2));
		List<String> game = game();
		// The expected text is built from java.library.path at run time, so the check holds on any
		// machine.
		assertEquals("Init(\"" + System.getProperty("java.library.path") + "\")", game.get(0));
		assertEquals("applicationDidFinishLaunching()", game.get(1));
		// billing set up against the store, analytics user property set
		assertEquals(1, shadowOf(activity.getApplication()).getBoundServiceConnections().size());
		// The message must equal the exact line that the FirebaseAnalytics stub logs for
		// setUserProperty, in name=value form.
		assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.equals("setUserProperty appname=maoujou4 Android")));
	}

	@Test
	public void aDataFileThatDiffersIsCopiedAgain() throws Exception {
		File data = new File(JavaUtil.getResourcesDir(), Define.BUILTIN_FILENAME1);
		// The file still exists but holds other bytes, so the test passes only if the next start
		// compares contents and does more than look for the file.
		Files.write(data.toPath(), "changed".getBytes());
		Launch.end();
		activity = Launch.start();
		try (InputStream asset = activity.getAssets().open(Define.BUILTIN_FILENAME1)) {
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(data.toPath()));
		}
	}
}
