/*
 * Checks JavaUtil's drawing contexts and images: text drawn with drawString, decoded PNG images
 * drawn scaled with drawImage, and image masks. drawn scans a context's bitmap for non-transparent
 * pixels and returns their bounding box. The tests compare that box with widths and heights
 * measured by getStringWidth and getStringHeight, allowing a pixel or two at the edges.
 */
package jp.co.evmeto.appcore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import jp.co.evmeto.appcore.proxy.JavaUtil;

import org.junit.Test;

/** Text and images drawn into the texture bitmap of a context. */
public class CanvasTest extends AppTest {
	/** {minX, minY, maxX, maxY} of the drawn (not transparent) pixels in the w x h corner. */
	private static int[] drawn(int id, int w, int h) {
		Bitmap bmp = JavaUtil.getCGContextBitmap(id);
		// Starting from {w, h, -1, -1} means a blank bitmap returns maxX -1, which the tests read
		// as nothing drawn.
		int[] box = { w, h, -1, -1 };
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (Color.alpha(bmp.getPixel(x, y)) != 0) {
					box[0] = Math.min(box[0], x);
					box[1] = Math.min(box[1], y);
					box[2] = Math.max(box[2], x);
					box[3] = Math.max(box[3], y);
				}
			}
		}
		return box;
	}

	/**
	 * Both bounds are inclusive.
	 */
	private static void between(int low, int high, int value) {
		assertTrue(value + " not in " + low + ".." + high, low <= value && value <= high);
	}

	/** 0 left, 1 centre, 2 right, against the context's width of 100. */
	@Test
	public void drawStringAlignsInContextWidth() throws Exception {
		int tw = JavaUtil.getStringWidth("Ab", 20), th = JavaUtil.getStringHeight("Ab", 20);
		// Expected left edge for each alignment; a text width of 30 gives offsets 0, 35 and 70.
		int[] offsets = { 0, (100 - tw) / 2, 100 - tw };
		for (int alignment = 0; alignment < 3; alignment++) {
			int id = JavaUtil.createCGContext(100, 60);
			assertEquals(-1, drawn(id, 100, 60)[2]);
			// The trailing 1, 1, 1, 1 is the colour; the red check in drawStringStacksLines shows
			// that 1, 0, 0, 1 draws pure red.
			int[] size = JavaUtil.drawString(id, 0, 0, "Ab", 20, alignment, 1, 1, 1, 1);
			int off = offsets[alignment];
			// The returned width includes the alignment offset, so centred text of width 30
			// reports about 65.
			between(off + tw, off + tw + 1, size[0]);
			between(th, th + 1, size[1]);
			int[] box = drawn(id, 100, 60);
			between(off - 1, off + 2, box[0]);
			between(off + tw - 3, off + tw + 1, box[2]);
			JavaUtil.releaseCGContext(id);
		}
	}

	@Test
	public void drawStringStacksLines() throws Exception {
		int ww = JavaUtil.getStringWidth("WWW", 20), th = JavaUtil.getStringHeight("WWW", 20);
		int id = JavaUtil.createCGContext(100, 60);
		// The newline starts a second line: the width is that of the widest line, WWW, and the
		// height is about twice one line.
		int[] size = JavaUtil.drawString(id, 0, 0, "Ab\nWWW", 20, 0, 1, 0, 0, 1);
		between(ww, ww + 1, size[0]);
		between(2 * th, 2 * th + 2, size[1]);
		int[] box = drawn(id, 100, 60);
		// Ink both above and below y = th shows two lines, and the row at 1.5 th lies within the
		// second line.
		assertTrue(box[1] < th && box[3] > th);
		Bitmap bmp = JavaUtil.getCGContextBitmap(id);
		int[] row = new int[ww];
		bmp.getPixels(row, 0, ww, 0, th + th / 2, ww, 1);
		assertTrue(Arrays.stream(row).anyMatch(p -> p == Color.RED));
		JavaUtil.releaseCGContext(id);
	}

	/** A 4 x 2 image: opaque red, transparent, half alpha, the rest opaque blue. */
	private static byte[] png() {
		Bitmap bmp = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		bmp.setPixel(0, 0, Color.RED);
		bmp.setPixel(1, 0, Color.TRANSPARENT);
		// Red at alpha 128.
		bmp.setPixel(2, 0, 0x80ff0000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void uiImageDecodesAndDrawsScaled() throws Exception {
		// Image ids are positive, and bytes that do not decode give -1. The transparent pixels
		// make hasAlpha true.
		int id = JavaUtil.createUIImage(png());
		assertTrue(id > 0);
		assertEquals(4, JavaUtil.getUIImageWidth(id));
		assertEquals(2, JavaUtil.getUIImageHeight(id));
		assertTrue(JavaUtil.getUIImageHasAlpha(id));
		assertTrue(JavaUtil.getUIImageHasColor(id));
		assertEquals(-1, JavaUtil.createUIImage("not an image".getBytes()));

		int ctx = JavaUtil.createCGContext(20, 10);
		// Scale 2 turns each source pixel into a 2 x 2 block. Source (0,0), red, covers (0..1,
		// 0..1); source (1,0), transparent, leaves (2,1) empty; source (3,1), blue, reaches (7,3),
		// the bottom-right corner of the 8 x 4 result.
		JavaUtil.drawImage(ctx, id, 2);
		Bitmap bmp = JavaUtil.getCGContextBitmap(ctx);
		assertEquals(Color.RED, bmp.getPixel(1, 1));
		assertEquals(0, Color.alpha(bmp.getPixel(2, 1)));
		assertEquals(Color.BLUE, bmp.getPixel(7, 3));
		assertArrayEquals(new int[] { 0, 0, 7, 3 }, drawn(ctx, 20, 10));
		JavaUtil.releaseCGContext(ctx);
		JavaUtil.releaseUIImage(id);
		// A released id reads as width 0.
		assertEquals(0, JavaUtil.getUIImageWidth(id));
	}

	/** The mask is white with the image's alpha inverted. */
	@Test
	public void uiImageMaskInvertsAlpha() throws Exception {
		// The mask gets its own id and leaves the image usable.
		int id = JavaUtil.createUIImage(png());
		int mask = JavaUtil.getUIImageMask(id);
		assertTrue(mask != id && mask > 0);
		assertEquals(4, JavaUtil.getUIImageWidth(id));
		int ctx = JavaUtil.createCGContext(4, 2);
		JavaUtil.drawImage(ctx, mask, 1);
		Bitmap bmp = JavaUtil.getCGContextBitmap(ctx);
		// Alpha is inverted: opaque red gives 0, transparent gives opaque white, alpha 128 gives
		// 255 - 128 = 127, and opaque blue gives 0.
		assertEquals(0, Color.alpha(bmp.getPixel(0, 0)));
		assertEquals(Color.WHITE, bmp.getPixel(1, 0));
		assertEquals(0x7f, Color.alpha(bmp.getPixel(2, 0)));
		assertEquals(Color.WHITE, bmp.getPixel(2, 0) | 0xff000000);
		assertEquals(0, Color.alpha(bmp.getPixel(3, 1)));
		// An unknown id yields -1.
		assertEquals(-1, JavaUtil.getUIImageMask(9999));
		JavaUtil.releaseCGContext(ctx);
	}
}
