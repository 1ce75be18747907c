package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Play billing client (no billing service is rebuilt here): a store that answers
 * unpaid. It sells what its catalog (billing-catalog.txt: SKU, type, price string) lists, takes no
 * payment (a purchase flow always ends as USER_CANCELED) and grants nothing; the purchases it
 * reports as owned are only those that test code puts in {@link #owned}. Results reach the
 * listeners on the main thread, as the real client delivers them.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** The purchases this store holds as owned; the store never adds one (test code may). */
    static final List<Purchase> owned = new CopyOnWriteArrayList<>();

    /** SKU to {type, price string}, read once from billing-catalog.txt. */
    private static Map<String, String[]> catalog;

    private final PurchasesUpdatedListener purchasesListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesListener = listener;
    }

    /**
     * The context is ignored here; the Play Billing library uses it to bind to the Play Store
     * billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; in the Play Billing library, build() throws IllegalArgumentException
         * unless pending purchases were enabled, while this stub builds either way.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * A null listener is accepted here, where the library's build() throws
         * IllegalArgumentException asking for a valid purchases-updated listener.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Marks the client connected at once and always reports OK, whereas the library binds to the
     * Play Store service asynchronously and can report failures such as BILLING_UNAVAILABLE or
     * SERVICE_UNAVAILABLE.
     */
    public void startConnection(final BillingClientStateListener listener) {
        connected = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        connected = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), ownedOfType(skuType));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!connected) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSkuDetailsResponse(disconnected(), null);
                }
            });
            return;
        }
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            String[] entry = catalog().get(sku);
            if (entry != null && entry[0].equals(params.getSkuType())) {
                details.add(new SkuDetails(sku, entry[0], entry[1]));
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
            }
        });
    }

    /**
     * Shows no purchase screen and takes no payment: the flow starts (OK) and its outcome reaches
     * the PurchasesUpdatedListener, USER_CANCELED, or ITEM_ALREADY_OWNED with the owned purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return disconnected();
        }
        final List<Purchase> already = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.getSku().equals(params.getSkuDetails().getSku())) {
                already.add(purchase);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (already.isEmpty()) {
                    purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "No payment taken"), null);
                } else {
                    purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned"), already);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        BillingResult result = disconnected();
        if (connected) {
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token");
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    purchase.acknowledged = true;
                    result = new BillingResult(BillingResponseCode.OK, "");
                }
            }
        }
        final BillingResult answer = result;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(answer);
            }
        });
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final BillingResult result = connected ? new BillingResult(BillingResponseCode.OK, "") : disconnected();
        final List<PurchaseHistoryRecord> records = connected ? new ArrayList<PurchaseHistoryRecord>() : null;
        if (connected) {
            for (Purchase purchase : ownedOfType(skuType)) {
                records.add(new PurchaseHistoryRecord(purchase));
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(result, records);
            }
        });
    }

    /** Results are delivered on the main thread. */
    private void post(final Runnable callback) {
        main.post(callback);
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service disconnected");
    }

    private static List<Purchase> ownedOfType(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (skuType.equals(typeOf(purchase.getSku()))) {
                list.add(purchase);
            }
        }
        return list;
    }

    static String typeOf(String sku) {
        String[] entry = catalog().get(sku);
        return entry != null ? entry[0] : null;
    }

    private static synchronized Map<String, String[]> catalog() {
        if (catalog == null) {
            Map<String, String[]> read = new LinkedHashMap<>();
            InputStream in = BillingClient.class.getResourceAsStream("/billing-catalog.txt");
            if (in != null) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        line = line.trim();
                        if (line.isEmpty() || line.startsWith("#")) continue;
                        String[] parts = line.split(",", 3);
                        if (parts.length == 3) {
                            read.put(parts[0].trim(), new String[] {parts[1].trim(), parts[2].trim()});
                        }
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("billing-catalog.txt unreadable", e);
                }
            }
            catalog = read;
        }
        return catalog;
    }
}
