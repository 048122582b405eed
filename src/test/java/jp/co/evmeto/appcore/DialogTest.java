package jp.co.evmeto.appcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.stream.Collectors;

import jp.co.evmeto.appcore.proxy.JavaUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Game dialogs: the button pressed, or the game's own close, reaches the game on a frame. */
public class DialogTest extends AppTest {
	private AlertDialog shown() throws Exception {
		Launch.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** Runs the first frames, so what an earlier test queued doesn't reach the game in this one. */
	@Before
	public void flush() throws Exception {
		Launch.frames(2);
		markGame();
	}

	/** The dialog calls that reached the game, in order. */
	private List<String> dialogCalls() throws Exception {
		return game().stream().filter(line -> line.startsWith("will") || line.startsWith("textFieldShouldBegin")).collect(Collectors.toList());
	}

	@Test
	public void okReachesGameOnNextFrame() throws Exception {
		JavaUtil.openDialog("Title", "Message", "No", "Yes", false);
		AlertDialog dialog = shown();
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals("Message", shadowOf(dialog).getMessage().toString());
		Launch.frames(2);
		assertTrue(game().contains("willPresentAlertView()"));
		markGame();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Launch.idle();
		assertFalse(dialog.isShowing());
		assertEquals(List.of(), game());
		Launch.frames(1);
		assertEquals("willDismissWithButtonIndex(1)", game().get(0));
	}

	@Test
	public void cancelReportsZero() throws Exception {
		JavaUtil.openDialog(null, "Message", "No", "Yes", false);
		Launch.frames(1);
		shown().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Launch.idle();
		markGame();
		Launch.frames(1);
		assertTrue(game().contains("willDismissWithButtonIndex(0)"));
	}

	@Test
	public void closeDialogReportsItsIndex() throws Exception {
		JavaUtil.openDialog("Title", "Message", null, "OK", false);
		AlertDialog dialog = shown();
		JavaUtil.closeDialog(1);
		Launch.idle();
		assertFalse(dialog.isShowing());
		markGame();
		Launch.frames(2);
		assertTrue(game().contains("willDismissWithButtonIndex(1)"));
	}

	/** A dialog opened over another closes that one, and closeDialog then closes the new one. */
	@Test
	public void newDialogReplacesOpenOneAndClosesLater() throws Exception {
		JavaUtil.openDialog("A", "First", null, "OK", false);
		AlertDialog first = shown();
		JavaUtil.openDialog("B", "Second", null, "OK", false);
		AlertDialog second = shown();
		assertFalse(first.isShowing());
		Launch.frames(2);
		assertEquals(List.of("willPresentAlertView()", "willDismissWithButtonIndex(0)", "willPresentAlertView()"), dialogCalls());
		markGame();
		JavaUtil.closeDialog(1);
		Launch.idle();
		assertFalse(second.isShowing());
		Launch.frames(1);
		assertEquals(List.of("willDismissWithButtonIndex(1)", "mainloop()"), game());
	}

	@Test
	public void inputDialogReplacesOpenOneAndClosesLater() throws Exception {
		JavaUtil.openDialog("A", "First", null, "OK", false);
		AlertDialog first = shown();
		numInput();
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(first.isShowing());
		Launch.frames(2);
		assertEquals(List.of("willPresentAlertView()", "willDismissWithButtonIndex(0)", "willPresentAlertView()",
				"textFieldShouldBeginEditing(0)"), dialogCalls());
		JavaUtil.closeDialog(1);
		Launch.idle();
		assertFalse(input.isShowing());
	}

	private EditText numInput() throws Exception {
		JavaUtil.openNumInputDialog("Title", "How many?", "Cancel", "OK");
		AlertDialog dialog = shown();
		assertEquals("How many?", ((TextView)dialog.findViewById(R.id.message)).getText().toString());
		return dialog.findViewById(R.id.edit);
	}

	@Test
	public void numberInputReturnsTextAndEndsOnEnter() throws Exception {
		EditText edit = numInput();
		Launch.frames(2);
		assertTrue(game().contains("textFieldShouldBeginEditing(0)"));
		edit.append("4");
		edit.append("2");
		assertEquals("42", JavaUtil.getTextFieldString());
		markGame();
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Launch.idle();
		assertEquals("textFieldShouldReturn(0)", game().get(0));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Launch.frames(1);
		assertTrue(game().contains("willDismissWithButtonIndex(1)"));
	}

	/** The game decides what the field takes: a letter it refuses is removed again. */
	@Test
	public void letterRefusedByGameIsRemoved() throws Exception {
		EditText edit = numInput();
		edit.append("4");
		edit.append("x");
		assertTrue(game().contains("textFieldShouldChangeCharactersInRange(0, 1, 1, \"4x\")"));
		assertEquals("4", edit.getText().toString());
		assertEquals("4", JavaUtil.getTextFieldString());
	}
}
