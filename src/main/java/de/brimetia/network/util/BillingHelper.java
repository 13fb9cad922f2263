/*
 * Handles the single product PRODUCT_PRO_VERSION through InAppBillingService. startSetup must run
 * first, since it stores the package name and the connection; while service is null,
 * launchPurchase reports a failed purchase at once. A started purchase returns through the
 * activity's result, so the hosting activity must pass its onActivityResult to
 * handleActivityResult for the outcome to reach the listener. dispose disconnects and clears the
 * service, after which purchases are refused again.
 */
package de.brimetia.network.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;

import java.util.List;

/**
 * Asks the store's billing service whether the pro version was bought, and buys it.
 */
public class BillingHelper {
    static final String PRODUCT_PRO_VERSION = "pro_version";
    static final int REQUEST_PURCHASE = 10001;

    private final BillingListener listener;
    private InAppBillingService service;
    private String packageName;

    public BillingHelper(BillingListener listener) {
        this.listener = listener;
    }

    /** Connects to the billing service; once connected, reports whether the pro version is owned. */
    public void startSetup(Context context) {
        packageName = context.getPackageName();
        service = InAppBillingService.connect(context, new InAppBillingService.ConnectionListener() {
            @Override
            public void onConnected(InAppBillingService connected) {
                Bundle answer = connected.getPurchases(packageName);
                // When the response code is missing (-1) or not OK, onPremiumChecked is not called
                // at all.
                if (answer.getInt(InAppBillingService.RESPONSE_CODE, -1) == InAppBillingService.RESULT_OK) {
                    List<String> owned = answer.getStringArrayList(InAppBillingService.OWNED_ITEMS);
                    listener.onPremiumChecked(owned != null && owned.contains(PRODUCT_PRO_VERSION));
                }
            }
        });
    }

    public void launchPurchase(Activity activity) {
        if (service == null) {
            listener.onPurchaseFinished(false);
            return;
        }
        Bundle answer = service.getBuyIntent(packageName, PRODUCT_PRO_VERSION);
        int response = answer.getInt(InAppBillingService.RESPONSE_CODE, -1);
        Intent buyIntent = answer.getParcelable(InAppBillingService.BUY_INTENT);
        if (response == InAppBillingService.RESULT_OK && buyIntent != null) {
            activity.startActivityForResult(buyIntent, REQUEST_PURCHASE);
        } else {
            // A product already owned counts as a successful purchase; any other failed response
            // reports false.
            listener.onPurchaseFinished(response == InAppBillingService.RESULT_ITEM_ALREADY_OWNED);
        }
    }

    /** @return false when the result does not belong to a purchase started here */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PURCHASE) {
            return false;
        }
        // Success needs all four: RESULT_OK from the activity, returned data, an OK response code
        // in it, and this product's id.
        listener.onPurchaseFinished(resultCode == Activity.RESULT_OK && data != null
                && data.getIntExtra(InAppBillingService.RESPONSE_CODE, -1) == InAppBillingService.RESULT_OK
                && PRODUCT_PRO_VERSION.equals(data.getStringExtra(InAppBillingService.PRODUCT_ID)));
        return true;
    }

    public void dispose() {
        if (service != null) {
            service.disconnect();
            service = null;
        }
    }

    public interface BillingListener {
        void onPremiumChecked(boolean isPremium);

        void onPurchaseFinished(boolean purchaseWasSuccessful);
    }
}
