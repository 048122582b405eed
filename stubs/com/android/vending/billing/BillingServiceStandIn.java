// Plain stand-in for the store app's in-app billing service. It sells only the products a
// test adds with addProduct, and the user pays only when a test calls setPaid(true).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BillingServiceStandIn extends IInAppBillingService.Stub {

	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_UNAVAILABLE = 4;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	private static final String ITEM_TYPE_INAPP = "inapp";

	// One signing key pair per process.
	private static KeyPair keyPair;
	private static int nextRequestCode = 1;

	private final Context context;
	// sku -> details JSON
	private final Map<String, String> products = new LinkedHashMap<String, String>();
	// purchase token -> owned purchase
	private final Map<String, Owned> owned = new LinkedHashMap<String, Owned>();
	private boolean paid = false;

	private static class Owned {
		final String sku;
		final String json;
		final String signature;

		Owned(String sku, String json, String signature) {
			this.sku = sku;
			this.json = json;
			this.signature = signature;
		}
	}

	public BillingServiceStandIn(Context context) {
		this.context = context;
	}

	/** A product the store sells. */
	public synchronized void addProduct(String sku, String title, String price) {
		Map<String, Object> details = new LinkedHashMap<String, Object>();
		details.put("productId", sku);
		details.put("type", ITEM_TYPE_INAPP);
		details.put("price", price);
		details.put("title", title);
		details.put("description", title);
		products.put(sku, new JSONObject(details).toString());
	}

	/** Whether the user pays at the purchase screen. */
	public synchronized void setPaid(boolean paid) {
		this.paid = paid;
	}

	@Override
	public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
		// Only "inapp" is supported here, whereas the store service also accepts "subs".
		return ITEM_TYPE_INAPP.equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		if (ITEM_TYPE_INAPP.equals(type)) {
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				String json = products.get(sku);
				if (json != null) {
					details.add(json);
				}
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		if (!ITEM_TYPE_INAPP.equals(type) || !products.containsKey(sku)) {
			answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
			return answer;
		}
		for (Owned o : owned.values()) {
			if (o.sku.equals(sku)) {
				answer.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
				return answer;
			}
		}

		// The store's purchase screen, carrying that screen's answer.
		Intent screen = new Intent("com.android.vending.billing.PURCHASE");
		screen.setPackage("com.android.vending");
		// The purchase is recorded as soon as the buy intent is created, and the result extras
		// ride on the intent itself. The store records the purchase and returns these extras only
		// after the user finishes its purchase screen.
		if (paid) {
			Map<String, Object> purchase = new LinkedHashMap<String, Object>();
			purchase.put("orderId", "STANDIN." + UUID.randomUUID());
			purchase.put("packageName", packageName);
			purchase.put("productId", sku);
			purchase.put("purchaseTime", System.currentTimeMillis());
			purchase.put("purchaseState", 0);
			purchase.put("developerPayload", developerPayload);
			String token = UUID.randomUUID().toString();
			purchase.put("purchaseToken", token);
			String json = new JSONObject(purchase).toString();
			String signature = sign(json);
			owned.put(token, new Owned(sku, json, signature));

			screen.putExtra("RESPONSE_CODE", RESULT_OK);
			screen.putExtra("INAPP_PURCHASE_DATA", json);
			screen.putExtra("INAPP_DATA_SIGNATURE", signature);
		} else {
			screen.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
		}
		PendingIntent buyIntent = PendingIntent.getActivity(context, nextRequestCode++, screen,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putParcelable("BUY_INTENT", buyIntent);
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		// continuationToken is ignored and INAPP_CONTINUATION_TOKEN is never set, so every owned
		// item comes back in one answer.
		if (ITEM_TYPE_INAPP.equals(type)) {
			for (Owned o : owned.values()) {
				items.add(o.sku);
				data.add(o.json);
				signatures.add(o.signature);
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}

	/**
	 * Each process signs with a key pair made at random, so these signatures will not verify
	 * against the app's public licence key from the store.
	 */
	private static synchronized String sign(String json) {
		try {
			if (keyPair == null) {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(2048);
				keyPair = generator.generateKeyPair();
			}
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(keyPair.getPrivate());
			signer.update(json.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
