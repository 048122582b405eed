package jp.co.evmeto.appcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.List;

import org.junit.Test;

import jp.co.evmeto.appcore.proxy.JavaUtil;

public class FrameTest extends AppTest {

	@Test
	public void firstFrameSetsUpThenFramesRunQueuedTouchesAndMainloop() throws Exception {
		markGame();
		Launch.frames(1);
		assertEquals(List.of("initWithFrame(0, 0, " + Launch.view.getWidth() + ", " + Launch.view.getHeight() + ")"), game());
		long now = SystemClock.uptimeMillis();
		Launch.view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10.4f, 20.6f, 0));
		Launch.view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 11, 22, 0));
		markGame();
		Launch.frames(1);
		assertEquals(List.of("handleTap(0, 10, 21)", "handleTap(2, 11, 22)", "mainloop()"), game());
	}

	@Test
	public void screenCaptureTakesTheNextFrame() throws Exception {
		Launch.frames(1);
		assertEquals(-1, JavaUtil.getUIImageScreen(0, 0, 640, 1136));
		assertEquals(-1, JavaUtil.getUIImageScreen(0, 0, 640, 1136));
		Launch.frames(1);
		int id = JavaUtil.getUIImageScreen(0, 0, 640, 1136);
		assertNotEquals(-1, id);
		assertEquals(640, JavaUtil.getUIImageWidth(id));
		assertEquals(1036, JavaUtil.getUIImageHeight(id));
		assertEquals(-1, JavaUtil.getUIImageScreen(0, 0, 640, 1136));
	}
}
