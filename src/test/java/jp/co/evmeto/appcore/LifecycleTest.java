package jp.co.evmeto.appcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LifecycleTest extends AppTest {

	@Test
	public void pauseAndFocusRegainedReachTheGame() throws Exception {
		Launch.frames(1);
		markGame();
		Launch.controller.pause();
		assertEquals(List.of("applicationWillResignActive()", "mainloop()"), game());
		markGame();
		Launch.controller.resume();
		assertEquals(List.of(), game());
		Launch.controller.windowFocusChanged(true);
		assertEquals(List.of("applicationDidBecomeActive()"), game());
	}

	@Test
	public void pauseBeforeTheFirstFrameLeavesTheGameAlone() throws Exception {
		markGame();
		Launch.controller.pause();
		Launch.controller.resume();
		Launch.controller.windowFocusChanged(true);
		assertEquals(List.of(), game());
	}

	@Test
	public void finishingEndsTheGame() throws Exception {
		Launch.frames(1);
		markGame();
		activity.finish();
		Launch.controller.pause().stop().destroy();
		assertEquals(List.of("applicationWillResignActive()", "mainloop()", "applicationWillTerminate()", "Quit()"), game());
	}

	private AlertDialog pressBack() throws Exception {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Launch.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.dialog_appquit_title), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.dialog_appquit_caption), shadowOf(dialog).getMessage());
		return dialog;
	}

	@Test
	public void backAsksAndYesEndsTheAppThroughTheGlThread() throws Exception {
		Launch.frames(1);
		AlertDialog dialog = pressBack();
		assertEquals(activity.getString(R.string.dialog_button_positive), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		markGame();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Launch.idle();
		assertFalse(activity.isFinishing());
		Launch.frames(1);
		assertTrue(activity.isFinishing());
		assertEquals(List.of("applicationWillTerminate()"), game());
	}

	@Test
	public void backThenNoClosesTheDialog() throws Exception {
		AlertDialog dialog = pressBack();
		assertEquals(activity.getString(R.string.dialog_button_negative), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Launch.idle();
		assertFalse(dialog.isShowing());
		Launch.frames(2);
		assertFalse(activity.isFinishing());
	}
}
