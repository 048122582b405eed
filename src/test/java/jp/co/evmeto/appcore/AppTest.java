package jp.co.evmeto.appcore;

import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Launch does before each test and ends it after, and reads what reached the
 * game through the native stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static final File LOG = new File(System.getenv("JNIPROXY_LOG"));
	private long mark;
	protected MainActivity activity;

	@Before
	public void startApp() throws Exception {
		mark = LOG.length();
		activity = Launch.start();
	}

	@After
	public void endApp() throws Exception {
		if (!activity.isDestroyed()) {
			Launch.end();
		}
	}

	/** The calls that reached the game since the last mark (the test's start, or markGame). */
	protected List<String> game() throws Exception {
		byte[] all = Files.readAllBytes(LOG.toPath());
		String text = new String(all, (int)mark, all.length - (int)mark, StandardCharsets.UTF_8);
		return text.isEmpty() ? List.of() : Arrays.asList(text.split("\n"));
	}

	protected void markGame() {
		mark = LOG.length();
	}

	/** Waits, running the UI thread, until a call that starts with the text reaches the game. */
	protected String awaitGame(String start) throws Exception {
		for (int i = 0; i < 500; i++) {
			Launch.idle();
			for (String line : game()) {
				if (line.startsWith(start)) return line;
			}
			Thread.sleep(10);
		}
		fail("no " + start + " in " + game());
		return null;
	}
}
