/*
 * Collects the purchases and item details that IabHelper finds, each keyed by SKU.
 */
package jp.co.evmeto.appcore.inab.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 所持している購入と課金アイテム詳細の一覧。
 */
public class Inventory {

	/**
	 * LinkedHashMap keeps entries in the order they were added, so getAllPurchases lists them in
	 * that order; a second entry for the same SKU replaces the first.
	 */
	private final Map<String, SkuDetails> skuDetails = new LinkedHashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return skuDetails.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchases.values());
	}

	void addSkuDetails(SkuDetails details) {
		skuDetails.put(details.getSku(), details);
	}

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}
}
