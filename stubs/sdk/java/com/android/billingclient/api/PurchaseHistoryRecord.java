package com.android.billingclient.api;

/** Billing client stand-in: one entry of the purchase history, made from an owned purchase. */
public final class PurchaseHistoryRecord {
    private final Purchase purchase;

    PurchaseHistoryRecord(Purchase purchase) {
        this.purchase = purchase;
    }

    public String getSku() {
        return purchase.getSku();
    }

    public String getOriginalJson() {
        return purchase.getOriginalJson();
    }

    public String getSignature() {
        return purchase.getSignature();
    }
}
