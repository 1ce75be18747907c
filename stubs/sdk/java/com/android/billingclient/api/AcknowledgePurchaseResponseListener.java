package com.android.billingclient.api;

/** Billing client stand-in: listener interface the client calls on the main thread. */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
