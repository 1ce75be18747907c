package com.calvotor.f2fextension;

/**
 * Receives the results Android_IAB reports: the product query and a purchase that made the user
 * premium.
 */
public interface Android_IABListener {
    void onGetProductResult(String SKU, boolean isSuccess);

    void onPurchaseProductSuccess(String SKU);
}
