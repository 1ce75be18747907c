package com.android.billingclient.api;

/** Test-only: puts purchases in the billing stand-in's owned list, which the store never fills. */
public final class OwnedPurchases {
    private OwnedPurchases() {}

    public static Purchase own(String sku, int purchaseState) {
        Purchase purchase = new Purchase(sku, purchaseState);
        BillingClient.owned.add(purchase);
        return purchase;
    }

    public static void clear() {
        BillingClient.owned.clear();
    }
}
