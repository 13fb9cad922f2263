/*
 * Stand-in for the in-app billing service of the Play Store app (com.android.vending), which no
 * machine here has. It keeps, per app package, the products the device's account owns, and answers
 * the two questions util.BillingHelper asks: which products are owned, and whether a product can be
 * bought. There is no store behind it, so nothing is ever sold: a product that is not owned is
 * "unavailable", and the owned set starts empty (unpaid). Only code in the same package can change
 * the owned set; the app has none there, a test may.
 */
package com.android.vending.billing;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class InAppBillingService {
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String OWNED_ITEMS = "INAPP_PURCHASE_ITEM_LIST";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String PRODUCT_ID = "productId";

    public static final int RESULT_OK = 0;
    public static final int RESULT_SERVICE_UNAVAILABLE = 2;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;

    /** Products owned by the device's account, per app package. */
    static final Map<String, Set<String>> ownedProducts = new HashMap<>();

    /** Told on the main thread once the service is bound, as a service connection is. */
    public interface ConnectionListener {
        void onConnected(InAppBillingService service);
    }

    private boolean connected;

    private InAppBillingService() {
    }

    /** Binds the billing service of the device; the listener hears of it later on the main thread. */
    public static InAppBillingService connect(Context context, final ConnectionListener listener) {
        final InAppBillingService service = new InAppBillingService();
        service.connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (service.connected) {
                    listener.onConnected(service);
                }
            }
        });
        return service;
    }

    public void disconnect() {
        connected = false;
    }

    private static Set<String> owned(String packageName) {
        synchronized (ownedProducts) {
            Set<String> products = ownedProducts.get(packageName);
            return products == null ? new HashSet<String>() : new HashSet<>(products);
        }
    }

    /** RESPONSE_CODE, and OWNED_ITEMS with the product ids the account owns for the package. */
    public Bundle getPurchases(String packageName) {
        Bundle answer = new Bundle();
        if (!connected) {
            answer.putInt(RESPONSE_CODE, RESULT_SERVICE_UNAVAILABLE);
            return answer;
        }
        answer.putInt(RESPONSE_CODE, RESULT_OK);
        answer.putStringArrayList(OWNED_ITEMS, new ArrayList<>(owned(packageName)));
        return answer;
    }

    /**
     * RESPONSE_CODE, and with RESULT_OK a BUY_INTENT to start for the purchase screen. Without a
     * store nothing can be bought: the answer is RESULT_ITEM_ALREADY_OWNED or RESULT_ITEM_UNAVAILABLE.
     */
    public Bundle getBuyIntent(String packageName, String productId) {
        Bundle answer = new Bundle();
        if (!connected) {
            answer.putInt(RESPONSE_CODE, RESULT_SERVICE_UNAVAILABLE);
        } else if (owned(packageName).contains(productId)) {
            answer.putInt(RESPONSE_CODE, RESULT_ITEM_ALREADY_OWNED);
        } else {
            answer.putInt(RESPONSE_CODE, RESULT_ITEM_UNAVAILABLE);
        }
        return answer;
    }
}
