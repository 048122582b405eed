/*
 * Wraps the store's in-app billing service for this app package. startSetup binds the service and
 * reports whether version 3 billing is supported. After that, queryInventory and querySkuDetails
 * read owned purchases and item details, launchPurchaseFlow opens the store's purchase screen, and
 * consumeAsync consumes a purchase. Those methods use the service field directly, so setup must
 * have connected first. A purchase takes two steps: launchPurchaseFlow stores the request code and
 * listener, and the Activity must pass its result to handleActivityResult, which reports it.
 * dispose unbinds and drops the pending purchase.
 */
package jp.co.evmeto.appcore.inab.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * ストアの課金サービス(API version 3)を使うアプリ内課金ヘルパー。
 * 署名の検証はしない(レシートはゲーム側で確認する)。
 */
public class IabHelper {

	private static final String TAG = "appcore/IabHelper";

	/**
	 * Every service call passes API version 3 and the "inapp" item type, and purchases read from
	 * the store are tagged with the same type.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * Code 3 is reported when the service cannot be bound. The negative codes mark failures found
	 * by this helper itself, such as a RemoteException, unparsable data or a cancelled screen,
	 * rather than a code read from the store's reply.
	 */
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	private static final int IABHELPER_BAD_RESPONSE = -1002;
	private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	private static final int IABHELPER_USER_CANCELLED = -1005;
	private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	private static final int IABHELPER_UNKNOWN_ERROR = -1008;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/**
	 * The argument order differs: the consume listener takes the purchase first, while the
	 * purchase listener takes the result first.
	 */
	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Binding through the application context keeps the service connection independent of the
	 * Activity that was passed in.
	 */
	private final Context context;
	private final String packageName;
	private boolean debugLog = false;

	/**
	 * Null until onServiceConnected runs, and null again after a disconnect or dispose.
	 */
	private IInAppBillingService service;
	private ServiceConnection serviceConn;
	/**
	 * Records what bindService returned, so dispose unbinds only a connection that was actually
	 * bound, and a second dispose does nothing.
	 */
	private boolean bound = false;

	/**
	 * Only one purchase can be pending: a new launchPurchaseFlow overwrites the request code and
	 * listener of an earlier one.
	 */
	private int purchaseRequestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		context = ctx.getApplicationContext();
		packageName = ctx.getPackageName();
	}

	public void enableDebugLogging(boolean enable) {
		debugLog = enable;
	}

	/**
	 * The listener is called right away with code 3 if bindService fails. Otherwise
	 * onServiceConnected calls it with the isBillingSupported code, where 0 means supported. If
	 * the system reconnects the service after onServiceDisconnected, onServiceConnected runs again
	 * and the listener is called again.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		serviceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				logDebug("Billing service connected.");
				service = IInAppBillingService.Stub.asInterface(binder);
				IabResult result;
				try {
					int response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
					result = new IabResult(response, response == 0
							? "Setup successful." : "Error checking for billing v3 support.");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				logDebug("Setup finished. " + result);
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				service = null;
			}
		};

		// An explicit package is required because Android 5.0 and later reject implicit intents
		// passed to bindService.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bound = context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE);
		if (!bound) {
			logDebug("Billing service not bound.");
			listener.onIabSetupFinished(new IabResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/**
	 * Clearing purchaseListener makes any later handleActivityResult return false.
	 */
	public void dispose() {
		logDebug("Disposing.");
		if (bound) {
			context.unbindService(serviceConn);
			bound = false;
		}
		serviceConn = null;
		service = null;
		purchaseListener = null;
	}

	/**
	 * The returned Inventory holds only item details and no purchases.
	 */
	public Inventory querySkuDetails(String itemType, List<String> skus) throws IabException {
		Inventory inv = new Inventory();
		querySkuDetails(itemType, skus, inv);
		return inv;
	}

	/**
	 * Pages through getPurchases, following INAPP_CONTINUATION_TOKEN until it is null or empty,
	 * and adds each owned purchase to the inventory. With querySkuDetails set, the owned SKUs plus
	 * any moreSkus not yet listed go into one details query; for example, owning "a" with moreSkus
	 * ["a", "b"] queries ["a", "b"]. A non-zero code, RemoteException or JSONException ends the
	 * call with IabException and returns no inventory.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		Inventory inv = new Inventory();
		List<String> skus = new ArrayList<String>();
		try {
			String continueToken = null;
			do {
				Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continueToken);
				int response = getResponseCode(owned);
				logDebug("getPurchases response: " + response);
				if (response != 0) {
					throw new IabException(new IabResult(response, "Error refreshing inventory (querying owned items)."));
				}
				ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The data and signature lists are parallel: entry i of one belongs to entry i of
				// the other.
				for (int i = 0; i < dataList.size(); i++) {
					Purchase purchase = new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i));
					inv.addPurchase(purchase);
					skus.add(purchase.getSku());
				}
				continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (continueToken != null && continueToken.length() > 0);
		} catch (RemoteException e) {
			throw new IabException(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory."));
		} catch (JSONException e) {
			throw new IabException(new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory."));
		}

		if (querySkuDetails) {
			if (moreSkus != null) {
				for (String sku : moreSkus) {
					if (!skus.contains(sku)) {
						skus.add(sku);
					}
				}
			}
			// No details call is made when there is nothing to ask about, for example no owned
			// items and no moreSkus.
			if (skus.size() > 0) {
				querySkuDetails(ITEM_TYPE_INAPP, skus, inv);
			}
		}
		return inv;
	}

	private void querySkuDetails(String itemType, List<String> skus, Inventory inv) throws IabException {
		Bundle query = new Bundle();
		// Bundle stores only an ArrayList, so the list is copied into one.
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		try {
			Bundle details = service.getSkuDetails(API_VERSION, packageName, itemType, query);
			int response = getResponseCode(details);
			logDebug("getSkuDetails response: " + response);
			if (response != 0) {
				throw new IabException(new IabResult(response, "Error querying sku details."));
			}
			// A single entry that fails to parse aborts the whole query with
			// IABHELPER_BAD_RESPONSE.
			for (String json : details.getStringArrayList("DETAILS_LIST")) {
				inv.addSkuDetails(new SkuDetails(json));
			}
		} catch (RemoteException e) {
			throw new IabException(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying sku details."));
		} catch (JSONException e) {
			throw new IabException(new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while querying sku details."));
		}
	}

	/**
	 * A non-zero code from getBuyIntent, for example 4 for an item that is not sold, is reported
	 * to the listener at once with a null purchase. Otherwise the store's screen is started and
	 * the outcome arrives later through handleActivityResult. extraData is passed to getBuyIntent
	 * unchanged.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("Launching purchase flow for " + sku);
		try {
			Bundle buy = service.getBuyIntent(API_VERSION, packageName, sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buy);
			if (response != 0) {
				logDebug("Unable to buy item, response: " + response);
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			// Stored before the screen starts, so both are in place when its result comes back.
			purchaseRequestCode = requestCode;
			purchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// Cleared on failure, so no later result is delivered for a screen that never opened.
			purchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			purchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
		}
	}

	/**
	 * Returns false, leaving the result to the caller, when no purchase is pending or the request
	 * code differs. The listener is cleared before it is called, so each purchase is reported
	 * once. RESULT_OK with code 0 yields the parsed purchase. RESULT_OK with another code passes
	 * that code on, so a reply of 1 gives IabResult(1, "Problem purchasing item.").
	 * RESULT_CANCELED gives -1005, and any other result gives -1006.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (purchaseListener == null || requestCode != purchaseRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;

		if (data == null) {
			logDebug("Null data in IAB activity result.");
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result."), null);
			return true;
		}

		// A reply without RESPONSE_CODE counts as 0.
		int response = getResponseCode(data.getExtras());
		logDebug("Purchase result: " + resultCode + ", response: " + response);
		if (resultCode == Activity.RESULT_OK && response == 0) {
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (json == null || signature == null) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchase data or signature."), null);
				return true;
			}
			Purchase purchase;
			try {
				purchase = new Purchase(ITEM_TYPE_INAPP, json, signature);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	/**
	 * consumePurchase is a blocking service call, so it runs on a new thread. Any exception there,
	 * including one from a null service, becomes code -1008. The result is posted to the main
	 * looper, so the listener runs on the main thread.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					String sku = purchase.getSku();
					int response = service.consumePurchase(API_VERSION, packageName, purchase.getToken());
					result = new IabResult(response, response == 0
							? "Successful consume of sku " + sku : "Error consuming sku " + sku);
				} catch (Exception e) {
					result = new IabResult(IABHELPER_UNKNOWN_ERROR, "Error consuming purchase: " + e);
				}
				logDebug("Consume finished. " + result);
				final IabResult finalResult = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}

	// RESPONSE_CODE は Integer か Long。無ければ 0 (OK)。
	private static int getResponseCode(Bundle b) {
		// A null bundle also yields 0. A Long is cast down to int. Any other type throws an
		// unchecked RuntimeException, which the callers' catch clauses do not handle.
		Object o = b != null ? b.get("RESPONSE_CODE") : null;
		if (o == null) {
			return 0;
		} else if (o instanceof Integer) {
			return ((Integer) o).intValue();
		} else if (o instanceof Long) {
			return (int) ((Long) o).longValue();
		}
		throw new RuntimeException("Unexpected type for RESPONSE_CODE: " + o.getClass().getName());
	}

	/**
	 * Messages reach logcat only after enableDebugLogging(true).
	 */
	private void logDebug(String msg) {
		if (debugLog) {
			Log.d(TAG, msg);
		}
	}
}
