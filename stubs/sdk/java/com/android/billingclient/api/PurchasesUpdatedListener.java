package com.android.billingclient.api;

import java.util.List;

/** Billing client stand-in: listener interface the client calls on the main thread. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
