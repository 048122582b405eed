/*
 * Parses one item-details JSON from the store into its productId, title and price; malformed JSON
 * throws JSONException, and missing fields become empty strings.
 */
package jp.co.evmeto.appcore.inab.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 課金アイテムの詳細。ストアが返す詳細JSONを解析する。
 */
public class SkuDetails {

	private final String sku;
	private final String title;
	private final String price;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		sku = o.optString("productId");
		title = o.optString("title");
		price = o.optString("price");
	}

	public String getSku() {
		return sku;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}
}
