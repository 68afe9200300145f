// Stand-in for Google Play's in-app billing service.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play's in-app billing service, for a host to bind where Android would bind
 * Play's. It sells the app's five support products from its own catalogue below. It holds no
 * purchase, so it answers unpaid; only a test's own call to recordPurchase records one, and its
 * purchases carry no signature that the app's key could verify.
 */
public class InAppBillingServiceStandIn extends IInAppBillingService.Stub {

    static final int OK = 0;
    static final int BILLING_UNAVAILABLE = 3;
    static final int ITEM_UNAVAILABLE = 4;
    static final int ITEM_ALREADY_OWNED = 7;
    static final int ITEM_NOT_OWNED = 8;

    /** The catalogue: product id, title, description and price of each product. */
    static final String[][] PRODUCTS = {
            {"support_1", "A cup of tea", "Buy the authors a cup of tea", "$0.99"},
            {"support_2", "A piece of cake", "Treat the authors to a piece of cake", "$1.99"},
            {"support_3", "A good book", "Give the authors a good book to read", "$4.99"},
            {"support_4", "A day of research", "Pay for a day of looking up new facts", "$9.99"},
            {"support_5", "A big thank you", "Keep the facts coming for a long time", "$19.99"},
    };

    private final Context mContext;
    /** Recorded purchases: product id to purchase token. */
    private final Map<String, String> mPurchases = new LinkedHashMap<String, String>();

    public InAppBillingServiceStandIn(Context context) {
        mContext = context;
    }

    /** For tests only: records that the product is owned, under the given token. */
    public void recordPurchase(String productId, String token) {
        mPurchases.put(productId, token);
    }

    private static String[] find(String productId) {
        for (String[] product : PRODUCTS) {
            if (product[0].equals(productId)) {
                return product;
            }
        }
        return null;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        try {
            for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                String[] product = find(productId);
                if (product != null) {
                    details.add(new JSONObject().put("productId", product[0]).put("type", type)
                            .put("title", product[1]).put("description", product[2])
                            .put("price", product[3]).toString());
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (find(sku) == null) {
            return response(ITEM_UNAVAILABLE);
        }
        if (mPurchases.containsKey(sku)) {
            return response(ITEM_ALREADY_OWNED);
        }
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku);
        Bundle bundle = response(OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, buy, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        try {
            for (Map.Entry<String, String> purchase : mPurchases.entrySet()) {
                data.add(new JSONObject().put("productId", purchase.getKey()).put("packageName", packageName)
                        .put("purchaseTime", 0).put("purchaseState", 0)
                        .put("purchaseToken", purchase.getValue()).toString());
                signatures.add("");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return mPurchases.values().remove(purchaseToken) ? OK : ITEM_NOT_OWNED;
    }
}
