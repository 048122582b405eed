/*
 * Exercises in-app billing through JavaUtil against the store held in Launch.store, which the
 * tests stock with addProduct and switch to paid with setPaid. buy plays the store's purchase
 * screen by feeding its saved intent back to the activity as a result. Outcomes are read from
 * three places: the calls that reached the game, the receipt backup in shared preferences, and the
 * purchase log. Consumption finishes on another thread, so consume polls the log for its reply.
 */
package jp.co.evmeto.appcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;

import jp.co.evmeto.appcore.proxy.JavaUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

/** In-app billing through JavaUtil against the store's billing service stand-in. */
public class BillingTest extends AppTest {
	/**
	 * Returns null when no receipt is backed up.
	 */
	private String backup() {
		return activity.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("receipt_backup", null);
	}

	/** Buys the item and plays the store's purchase screen, which answers as the store set it. */
	private void buy(String item) throws Exception {
		JavaUtil.purchase(item, "player1");
		Launch.idle();
		// The result goes back under the request code the purchase flow was started with, the same
		// code the billing helper checks before reporting.
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		PendingIntent screen = ((RoboIntentSender)request.intentSender).getPendingIntent();
		shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, shadowOf(screen).getSavedIntent());
		Launch.frames(2);
	}

	/** A paid purchase of "a": the receipt the game got. */
	private String paidReceipt() throws Exception {
		Launch.store.addProduct("a", "Gold (app)", "JPY 120");
		Launch.store.setPaid(true);
		buy("a");
		String line = awaitGame("purchaseDidFinish(\"");
		assertTrue(line, line.endsWith("\")"));
		// The receipt is the text between purchaseDidFinish(" and the closing "), so a line
		// purchaseDidFinish("R") yields R.
		return line.substring("purchaseDidFinish(\"".length(), line.length() - 2);
	}

	private void consume(String receipt) throws Exception {
		JavaUtil.consumePurchase(receipt);
		// Waits up to 500 rounds of 10 ms, about five seconds, for the consume reply to appear in
		// the log, since that reply arrives from another thread.
		for (int i = 0; i < 500 && !JavaUtil.getPurchaseLog().contains("responce consume purchase"); i++) {
			Launch.idle();
			Thread.sleep(10);
		}
		assertTrue(JavaUtil.getPurchaseLog(), JavaUtil.getPurchaseLog().contains("responce consume purchase"));
	}

	@Test
	public void productDataListsWhatTheStoreSells() throws Exception {
		// With nothing stocked, the product list is empty. Once a and b are stocked, asking for
		// a/x/b returns a/b: the unsold x is dropped and the request's order is kept. Index 1 is
		// then b, whose title loses its trailing " (app)".
		JavaUtil.requestProductData("a/b");
		Launch.frames(2);
		assertTrue(game().toString(), game().contains("productsRequestDidReceiveResponse(\"\")"));
		Launch.store.addProduct("b", "Silver (app)", "JPY 240");
		Launch.store.addProduct("a", "Gold (app)", "JPY 120");
		markGame();
		JavaUtil.requestProductData("a/x/b");
		Launch.frames(1);
		assertTrue(game().toString(), game().contains("productsRequestDidReceiveResponse(\"a/b\")"));
		assertEquals("Silver", JavaUtil.getProductItemName(1));
		assertEquals("JPY 240", JavaUtil.getProductItemPrice(1));
	}

	@Test
	public void purchaseFailsWithTheStoresCode() throws Exception {
		JavaUtil.purchase("a", "player1"); // not sold
		Launch.frames(2);
		// Code 4 comes from the store refusing the buy intent, and the message is the one the
		// helper uses for that case.
		assertTrue(game().toString(), game().contains("purchaseDidFailWithError(4, \"Unable to buy item\")"));
		Launch.store.addProduct("a", "Gold (app)", "JPY 120");
		markGame();
		buy("a"); // sold, but the unpaid store's screen answers 1 (user canceled)
		assertTrue(game().toString(), game().contains("purchaseDidFailWithError(1, \"Problem purchasing item.\")"));
		// A failed purchase leaves neither a backup nor a receipt to resume.
		assertNull(backup());
		assertNull(JavaUtil.resumeReceite());
	}

	@Test
	public void paidPurchaseIsBackedUpUntilConsumed() throws Exception {
		String receipt = paidReceipt();
		// The receipt is the purchase JSON and a second part joined by "&&&&". Until it is
		// consumed, a backup exists that shows neither the product ID nor the order ID in plain
		// text, and resumeReceite returns the receipt. Consuming removes both.
		String[] parts = receipt.split("&&&&");
		assertEquals(2, parts.length);
		String orderId = new JSONObject(parts[0]).getString("orderId");
		assertEquals("a", new JSONObject(parts[0]).getString("productId"));
		assertNotNull(backup());
		assertFalse(backup(), backup().contains("productId") || backup().contains(orderId));
		assertEquals(receipt, JavaUtil.resumeReceite());
		assertEquals(orderId, JavaUtil.getPurchaseOrderId(receipt));

		consume(receipt);
		assertNull(backup());
		assertNull(JavaUtil.resumeReceite());
		String log = JavaUtil.getPurchaseLog();
		// Each log entry starts with a comma and ends with a semicolon. The request, its reply,
		// the consume and its reply are all logged, the last three with the order ID.
		for (String entry : new String[] { ",request purchase,a;", ",responce request purchase," + orderId + ",true;",
				",consume purchase," + orderId + ",false;", ",responce consume purchase," + orderId + ",true;" }) {
			assertTrue(log, log.contains(entry));
		}
		JavaUtil.clearPurchaseLog();
		assertNull(JavaUtil.getPurchaseLog());
	}

	@Test
	public void unfinishedReceiptResumesFromTheBackup() throws Exception {
		String receipt = paidReceipt();
		JSONObject json = new JSONObject(receipt.split("&&&&")[0]);
		// the store no longer lists the purchase
		assertEquals(0, Launch.store.consumePurchase(3, activity.getPackageName(), json.getString("purchaseToken")));
		assertEquals(receipt, JavaUtil.resumeReceite());
		consume(receipt);
		assertTrue(JavaUtil.getPurchaseLog(), JavaUtil.getPurchaseLog().contains(",consume purchase," + json.getString("orderId") + ",true;"));
		assertNull(backup());
		assertNull(JavaUtil.resumeReceite());
	}

	@Test
	public void purchaseLogStopsGrowingAtItsCap() throws Exception {
		// Works out the fixed overhead of one entry from a 5000-character entry, then adds an
		// entry that brings the log to exactly 10240 characters; a further one-character entry is
		// dropped. For example, an overhead of 20 gives first = 5020 and fits = 5200, and 5020 +
		// 5200 + 20 = 10240.
		JavaUtil.clearPurchaseLog();
		JavaUtil.putPurchaseLog("x".repeat(5000), null, null, null);
		int first = JavaUtil.getPurchaseLog().length();
		int overhead = first - 5000;
		String fits = "y".repeat(10240 - first - overhead); // log + entry = 10240 exactly
		JavaUtil.putPurchaseLog(fits, null, null, null);
		String full = JavaUtil.getPurchaseLog();
		assertTrue(full.endsWith("," + fits + ";"));
		JavaUtil.putPurchaseLog("z", null, null, null);
		assertEquals(full, JavaUtil.getPurchaseLog());
	}
}
