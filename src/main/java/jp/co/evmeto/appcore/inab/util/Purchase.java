/*
 * Parses one purchase JSON from the store and keeps the raw JSON and signature alongside its
 * orderId, productId and purchaseToken. The constructor throws JSONException for malformed JSON.
 */
package jp.co.evmeto.appcore.inab.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 購入情報。ストアが返す購入JSONを解析する。
 */
public class Purchase {

	private final String originalJson;
	private final String signature;
	private final String orderId;
	private final String sku;
	private final String token;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		// optString returns an empty string for a missing field, so absent fields come out empty
		// rather than null.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		orderId = o.optString("orderId");
		sku = o.optString("productId");
		token = o.optString("purchaseToken");
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
