package com.android.vending.billing;

/** Test-only access to the billing stand-in's account: marks a product as owned, or clears all. */
public final class BillingTestAccount {
    private BillingTestAccount() {
    }

    public static void own(String packageName, String productId) {
        synchronized (InAppBillingService.ownedProducts) {
            if (!InAppBillingService.ownedProducts.containsKey(packageName)) {
                InAppBillingService.ownedProducts.put(packageName, new java.util.HashSet<String>());
            }
            InAppBillingService.ownedProducts.get(packageName).add(productId);
        }
    }

    public static void clear() {
        synchronized (InAppBillingService.ownedProducts) {
            InAppBillingService.ownedProducts.clear();
        }
    }
}
