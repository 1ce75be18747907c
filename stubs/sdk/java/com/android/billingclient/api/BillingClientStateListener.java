package com.android.billingclient.api;

/** Billing client stand-in: listener interface the client calls on the main thread. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
