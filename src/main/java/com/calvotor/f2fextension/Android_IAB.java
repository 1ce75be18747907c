/*
 * Runs the Google Play Billing purchase and restore flow for a set of premium items (a remove-ads
 * product and a subscription, read from configured IDs) plus extra in-app items registered at
 * runtime. onInit builds a BillingClient and connects it; once connected, queryInventoryAsync
 * fetches SKU details (subscriptions first, then in-app) into Android_IAB_Item entries, and
 * queryItemAndRestore then restores owned items through queryPurchaseInternal. A purchase goes
 * purchaseProducts, then queryInventoryAsync, then purchaseProductInternal, then
 * launchBillingFlow, and its result returns in onPurchasesUpdated. Nearly every outcome ends in
 * saveUserPremiumStatePurchase, which reports a state code to native, updates
 * mStateUserPurchaseIABProduct and persists it. Boolean flags keep a connect, an inventory query,
 * a purchase or a history query from overlapping with another of its kind.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.calvotor.f2fextension.utils.F2F_Func;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The static entry points reach the single instance through the activity's getIABMgr(), so the
 * current activity must be an Android_F2F for them to work.
 */
public class Android_IAB {
    /**
     * Item type codes stored in Android_IAB_Item.type and sent to native by addItemIAP. REMOVEADS
     * and SUBSCRIPTION mark premium items. createSKUList queries any registered non-premium item
     * as an in-app SKU, whatever code it carries.
     */
    public final static int IAP_CONSUMABLE_ITEM = 0;
    public final static int IAP_DURABLE_ITEM = 1;
    public final static int IAP_REMOVEADS_ITEM = 2;
    public final static int IAP_SUBSCRIPTION_ITEM = 3;

    private static String TAG = "Android_IAB";
    private static String LOG = "Android_IAB";

    public static final boolean IAB_LOG_DEBUG = true;
    /**
     * User states: -1 is free, 0 is premium through the remove-ads item, 1 is a subscriber.
     * containTheSKUPremium produces them, and saveUserPremiumStatePurchase stores them and passes
     * them to setPremiumUserInfo.
     */
    public static final int STATE_FREE_ADS_USER = -1;
    public static final int STATE_PREMIUM_USER = 0;
    public static final int STATE_SUBSCRIPTON_USER = 1;

    /**
     * Internal selectors for createSKUList and queryPurchaseInternal, mapped there to
     * BillingClient.SkuType.INAPP and SkuType.SUBS.
     */
    private static final int ITEM_INAPP = 0;
    private static final int ITEM_SUBS = 1;

    /**
     * Codes sent to F2FAndroidJNI.jni_callbackIAP. saveUserPremiumStatePurchase sends none when
     * given IAP_STATE_NOT_CALL, so that value updates the stored state without notifying native.
     * These fields are public and not final.
     */
    public static int IAP_STATE_NOT_CALL = -1;
    public static int IAP_STATE_FAILED = 1;
    public static int IAP_STATE_CANCEL = 2;
    public static int IAP_STATE_START_RESTORING = 3;
    public static int IAP_STATE_START_MAKING_PURCHASE = 4;
    public static int IAP_STATE_RESTORED = 5;
    public static int IAP_STATE_NOTHING_RESTORE = 6;
    public static int IAP_STATE_GET_PRODUCT_FAIL = 7;
    public static int IAP_STATE_RESTORE_FROM_RECEIPT_FAIL = 8;
    public static int IAP_STATE_CHECKING_RECEIPT = 9;
    public static int IAP_STATE_RESTORE_FROM_RECEIPT_SUCCEED = 10;
    public static int IAP_STATE_GET_PRODUCT_SUCCEED = 11;
    public static int IAP_STATE_ADS_RESUME_FREE = 12;
    public static int IAP_STATE_ADS_RESUME_PRE = 13;
    public static int IAP_STATE_ADS_HAVE_ITEM_REVOKE = 14;
    public static int IAP_STATE_SUCCEED = 0;

    /**
     * Open-store request flag: it counts as set only when it equals 1. queryItemAndRestore reads
     * it and queryMostRecentPurchase resets it, both setting it back to -1 so a request applies
     * once.
     */
    private static int isOpenStore = -1;

    /**
     * Switches persistence to UserValue, enables the SUBS pass in restorePurchase and changes how
     * containTheSKUPremium classifies items. Only setSupportGooglePlayPass changes it, and only to
     * true.
     */
    private static boolean SUPPORT_GOOGLE_PLAY_PASS = false;
    /**
     * Currency code shared by all items. setDetailIAPItem fills it from the first price whose
     * symbol resolves, and keeps trying on later items while it is still empty.
     */
    static String currencyIAP = "";

    private Android_IABListener mIabListener;

    //region Google Billing Service
    private BillingClient mBillingClientService;
    /**
     * True only after a setup result of OK and before a disconnect or setup failure.
     * queryInventoryAsync refuses to run without it, and onFinish releases the client only when it
     * is set.
     */
    private boolean mIsInitIAPServiceComplete = false;
    /**
     * True while startConnection is pending, so connectBillingClient does not start a second
     * connection. Every setup or disconnect callback clears it.
     */
    private boolean mIsOnSettingUpBillingService = false;
    /**
     * Set once the in-app SKU details query succeeds. From then on queryInventoryAsync answers
     * from the cached items and queryItemAndRestore returns at once; only BILLING_UNAVAILABLE
     * clears it.
     */
    private boolean mIsProductIABAvailable = false;
    /**
     * Blocks a second fresh inventory query. It is cleared only in the in-app details callback, so
     * it stays set across the whole subscription-then-in-app chain.
     */
    private boolean mIsOnGettingProductIAB = false;
    /**
     * In-memory user state (-1, 0 or 1). saveUserPremiumStatePurchase is the only writer;
     * getStatePremiumIAP returns it when online or in Play Pass mode.
     */
    private int mStateUserPurchaseIABProduct = STATE_FREE_ADS_USER;
    /**
     * Set just before launchBillingFlow. finishPurchasingProcess clears it, and onPurchasesUpdated
     * calls that in every branch, so a second purchase cannot start while a billing flow is open.
     */
    private boolean mIsOnPurchasingProduct = false;
    /**
     * Blocks a second history query in queryMostRecentPurchase while one is pending.
     */
    private boolean mIsOnQueryMostRecentProduct = false;

    private reconnectBillingClientListener mReconnectBillingClientListener = null;
    /**
     * When non-null, the history callback hands it the raw result and skips the built-in restore
     * handling.
     */
    private queryPurchaseHistoryListener mQueryPurchaseHistoryListener = null;
    /**
     * Replaced by every queryInventoryAsync call that passes its guards. The asynchronous
     * callbacks read this field, not the argument, so they notify the listener of the latest
     * accepted caller.
     */
    private queryInventoryFinishedListener mQueryItemFinishListener = null;
    //#endregion

    //#region Android Util

    //google.play.services
    private GoogleSignInClient mGoogleSignInClient;


    /**
     * Premium items keyed by product ID, created and filled lazily by checkCreatePremiumItems;
     * every lookup of premium state goes through this map.
     */
    private HashMap<String, Android_IAB_Item> mListPremiumItems = null;
    //store the non-premium item
    private HashMap<String, Android_IAB_Item> mListIAPItems = null;

    /**
     * True once a subscription ID is configured. In Play Pass mode, containTheSKUPremium uses it
     * to decide whether item types are told apart.
     */
    private boolean mHaveSubscriptionID = false;

    //#endregion

    /**
     * Listener that notifies when an inventory query operation completes.
     */
    public interface queryInventoryFinishedListener {
        /**
         * Called to notify that inventory query operation completed.
         *
         * @param result The result of the operation.
         */
        void onQueryInventoryFinished(String SKU, boolean result, boolean forceSkipListener);
    }

    public interface reconnectBillingClientListener {
        /**
         * Called to notify that reconnect  operation completed.
         *
         * @param result The result of the operation.
         */
        void onResult(boolean result);
    }

    /**
     * Listener that notifies when a queryPurchaseHistoryAsync Listener  operation completes.
     */
    public interface queryPurchaseHistoryListener {
        /**
         * Called to notify that the purchase history query completed.
         *
         * @param result The purchase history records.
         */
        void onResult(BillingResult billingResult, List<PurchaseHistoryRecord> result);
    }

    /**
     * Fills the premium map from the two configured IDs only while the map is empty, so repeated
     * calls cost a map check. An empty ID adds no entry. If both IDs are equal, the subscription
     * entry replaces the remove-ads one. If neither is set, the map stays empty and the IDs are
     * read again on the next call.
     */
    private void checkCreatePremiumItems() {
        if (mListPremiumItems == null) {
            mListPremiumItems = new HashMap<String, Android_IAB_Item>();
        }

        if (mListPremiumItems.isEmpty()) {
            String productID = Android_Utils.ADS_ID(ADS_ID.ID_IAP_REMOVEADS_IDENTIFIER);
            if (!productID.isEmpty()) {
                mListPremiumItems.put(productID, new Android_IAB_Item(productID, IAP_REMOVEADS_ITEM));
            }

            productID = Android_Utils.ADS_ID(ADS_ID.ID_IAP_SUBSCRIPTION_ID);
            if (!productID.isEmpty()) {
                mListPremiumItems.put(productID, new Android_IAB_Item(productID, IAP_SUBSCRIPTION_ITEM));
                mHaveSubscriptionID = true;
            }
        }
    }

    /**
     * Checks the premium map first, so a SKU present in both maps resolves to the premium item.
     * Returns null for an unknown SKU or when neither map exists yet.
     */
    private Android_IAB_Item getItemBySKU(String SKU) {
        if (mListPremiumItems != null && !mListPremiumItems.isEmpty() && mListPremiumItems.containsKey(SKU)) {
            return mListPremiumItems.get(SKU);
        }

        if (mListIAPItems != null && !mListIAPItems.isEmpty() && mListIAPItems.containsKey(SKU)) {
            return mListIAPItems.get(SKU);
        }
        return null;
    }

    /**
     * Maps a SKU to a user state. Outside Play Pass mode, or with a subscription ID configured, a
     * remove-ads SKU gives 0 and a subscription SKU gives 1. In Play Pass mode with no
     * subscription ID, any premium SKU gives 1. A SKU that is not premium, including registered
     * in-app items, gives -1.
     */
    private int containTheSKUPremium(String SKU) {
        checkCreatePremiumItems();

        if (mListPremiumItems.containsKey(SKU)) {
            if (mHaveSubscriptionID || !SUPPORT_GOOGLE_PLAY_PASS)
                if (mListPremiumItems.get(SKU).type == IAP_REMOVEADS_ITEM)
                    return STATE_PREMIUM_USER;
                else
                    return STATE_SUBSCRIPTON_USER;
            else {
                return STATE_SUBSCRIPTON_USER;
            }
        }
        return STATE_FREE_ADS_USER;
    }

    /**
     * Builds the SKU list for one details query. ITEM_INAPP gives the remove-ads SKUs plus every
     * registered non-premium item; ITEM_SUBS gives only subscription SKUs. Example: remove-ads
     * "a", subscription "s" and a registered "c" give [a, c] for INAPP (in map order) and [s] for
     * SUBS.
     */
    private List<String> createSKUList(int type) {
        checkCreatePremiumItems();
        ArrayList<String> skuList = new ArrayList<>();
        Iterator<Map.Entry<String, Android_IAB_Item>> it = mListPremiumItems.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Android_IAB_Item> pair = it.next();
            Android_IAB_Item item = pair.getValue();

            if (type == ITEM_INAPP && item.type == IAP_REMOVEADS_ITEM) {
                skuList.add(pair.getKey());
            } else if (type == ITEM_SUBS && item.type == IAP_SUBSCRIPTION_ITEM) {
                skuList.add(pair.getKey());
            }
        }

        if (type == ITEM_INAPP) {
            if (mListIAPItems != null && !mListIAPItems.isEmpty()) {
                it = mListIAPItems.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Android_IAB_Item> pair = it.next();
                    skuList.add(pair.getKey());
                }
            }

        }

        return skuList;
    }

    /**
     * Creates the billing client and connects it to Google Play.
     * Call onFinish() to release the billing resources.
     *
     * @param listener The in-app billing listener that will receive notifications
     *                 of purchase information.
     * @param context  The context in which the in-app billing is created.
     */
    public void onInit(Activity context, Android_IABListener listener) {
        // Each call replaces the listener that receives product and purchase results.
        mIabListener = listener;
        // Created only once, so items registered before a second onInit are kept.
        if (mListIAPItems == null)
            mListIAPItems = new HashMap<>();

        // The client is built once and reused by later onInit calls, which only retry the
        // connection.
        if (mBillingClientService == null) {
            mBillingClientService = BillingClient
                    .newBuilder(context)
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
                            // An OK result passes each returned purchase to
                            // handlePurchaseInternal, which stores premium state and acknowledges.
                            // An OK result with no purchases is reported to native as FAILED and
                            // resets the state to free.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {//Purchase was successful
                                if (purchases != null && !purchases.isEmpty()) {
                                    LOGDEBUG("onPurchasesUpdated : the purchase list is : " + purchases);
                                    for (Purchase purchase : purchases) {
                                        if (!handlePurchaseInternal(purchase)) {
                                            LOGDEBUG("have ERROR : onPurchasesUpdated : the purchase sku is : " + purchase.getSku());
                                        }
                                    }
                                } else {
                                    LOGDEBUG("ERROR onPurchasesUpdated : the purchase list is zero or null");
                                    saveUserPremiumStatePurchase("", STATE_FREE_ADS_USER, IAP_STATE_FAILED, false);
                                }

                                // Every branch of this listener ends with finishPurchasingProcess,
                                // which clears mIsOnPurchasingProduct so the next purchase can
                                // start.
                                finishPurchasingProcess(false, "SUCCEED code : " + billingResult.getResponseCode());
                            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                //Google play will return this error when purchasing an item has already owned.
                                if (purchases == null || purchases.isEmpty()) {
                                    // Google Play gave no purchase to check, so the user is stored
                                    // as free and native is told FAILED without its listener.
                                    saveUserPremiumStatePurchase("", STATE_FREE_ADS_USER, IAP_STATE_FAILED, true);
                                } else {
                                    // Each returned purchase is judged on its own and each one
                                    // saves a state, so when several come back, the last one in
                                    // the list decides the stored state.
                                    String productId = "";
                                    for (Purchase purchase : purchases) {
                                        productId = purchase.getSku();
                                        int newStatus = containTheSKUPremium(purchase.getSku());

                                        if (newStatus != STATE_FREE_ADS_USER) {
                                            // Only a PURCHASED premium item restores and is
                                            // acknowledged. Any other purchase state of a premium
                                            // item is reported as revoked, and a non-premium SKU
                                            // as FAILED.
                                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                saveUserPremiumStatePurchase(productId, newStatus, IAP_STATE_RESTORE_FROM_RECEIPT_SUCCEED, false);

                                                handleAcknowledgedPurchase(purchase);
                                            } else {
                                                saveUserPremiumStatePurchase(productId, STATE_FREE_ADS_USER, IAP_STATE_ADS_HAVE_ITEM_REVOKE, true);
                                            }
                                        } else {
                                            saveUserPremiumStatePurchase(productId, STATE_FREE_ADS_USER, IAP_STATE_FAILED, true);
                                        }

                                    }
                                }

                                finishPurchasingProcess(false, "SUCCEED code : " + billingResult.getResponseCode());
                            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {//Transaction was cancelled or player closed purchase UI.

                                // A cancel is only reported to native; the stored user state stays
                                // as it was.
                                F2FAndroidJNI.jni_callbackIAP(IAP_STATE_CANCEL, false);

                                finishPurchasingProcess(false, "ERROR code : " + billingResult.getResponseCode());
                            } else {
                                // Any other response code is reported as FAILED, again leaving the
                                // stored state unchanged.
                                F2FAndroidJNI.jni_callbackIAP(IAP_STATE_FAILED, false);

                                finishPurchasingProcess(false, "ERROR code : " + billingResult.getResponseCode());
                            }

                            LOGDEBUG("onPurchasesUpdated : the billingResult is : " + billingResult.getResponseCode());
                        }
                    })
                    .enablePendingPurchases()
                    .build();
        }

        // Runs on every onInit. It does nothing while a connection is pending, and re-enters the
        // restore path when already connected.
        connectBillingClient();
    }

    /**
     * When we're finished, call this method to release our resources.
     */
    public void onFinish() {
        // Releases only after a completed setup. If setup is still pending or has failed, the
        // client is kept and a later onInit reuses it.
        if (mBillingClientService != null && mIsInitIAPServiceComplete) {
            mBillingClientService.endConnection();
            mBillingClientService = null;
            mIsInitIAPServiceComplete = false;
        }
    }

    /**
     * Queries the IAB items from Google Play and starts the purchase of productID
     * when it is available.
     *
     * @param productID
     */
    public void purchaseProducts(final String productID) {
        // Starts the billing flow only when the inventory query reports success for exactly
        // productID. That query reports premium SKUs: each cached premium item, or the
        // getSkuPremium() value after a fresh query. started is false when the client is not
        // connected or a query is already running.
        boolean started = queryInventoryAsync(new queryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(String sku, boolean result, boolean forceSkipListener) {
                if (result && productID.equals(sku)) {
                    LOGDEBUG("-----------------------------------");
                    LOGDEBUG("BEGIN PURCHASE");
                    LOGDEBUG("-----------------------------------");
                    purchaseProductInternal(sku);
                } else {
                    LOGDEBUG("ERROR : purchaseProduct because the item not exist");
                }
            }
        }, false);
        LOGDEBUG("purchaseProduct with result : " + started);
    }

    /**
     * Calls this function from the native if you need restore purchases
     *
     * @param productID
     * @param updateToNative
     * @param openStoreIfNeeded
     */
    public void restorePurchase(final String productID, boolean updateToNative, final boolean openStoreIfNeeded) {
        // Without a client the call ends here, and native gets no restoring callback.
        if (mBillingClientService == null) {
            LOGDEBUG("ERROR RESTORE PURCHASE : mBillingClientService == null");

            return;
        }

        LOGDEBUG("-----------------------------------");
        LOGDEBUG("BEGIN RESTORE PURCHASE SKU : " + productID);
        LOGDEBUG("-----------------------------------");

        // Native is told a restore has started, with its listener skipped, before the asynchronous
        // query runs.
        F2FAndroidJNI.jni_callbackIAP(IAP_STATE_START_RESTORING, true);
        // In Play Pass mode, a subscription SKU starts with the SUBS pass, which then chains into
        // the INAPP pass. Otherwise only in-app purchases are queried. updateToNative is passed on
        // as the silent flag used for restored items.
        if (SUPPORT_GOOGLE_PLAY_PASS) {
            Android_IAB_Item iabItem = getItemBySKU(productID);
            if (iabItem.type == IAP_SUBSCRIPTION_ITEM) {
                queryPurchaseInternal(ITEM_SUBS, updateToNative, openStoreIfNeeded);
            } else {
                queryPurchaseInternal(ITEM_INAPP, updateToNative, openStoreIfNeeded);
            }
        } else {
            queryPurchaseInternal(ITEM_INAPP, updateToNative, openStoreIfNeeded);
        }
    }

    /**
     * Handles the result of the sign-in started by purchaseProductInternal. Both OK and cancel
     * retry the inventory query and restore; other result codes only log.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing runs when Google services are turned off for this build.
        if (Android_Utils.NO_GG_SERVICE)
            return;

        // The Google sign-in started by purchaseProductInternal
        if (requestCode == Android_Utils.RC_SIGN_IN) {
            if (resultCode == Activity.RESULT_CANCELED || resultCode == Activity.RESULT_OK) {
                queryItemAndRestore();
            }
            Log.d("IABManager", "IAB Callback after buy product result code " + resultCode + " BUILDDEBUG = FALSE");
        }
    }

    /**
     * Does nothing once products are cached. Otherwise it runs a fresh inventory query and
     * restores the premium SKU when that query succeeds. The retry restores ownership; it does not
     * resume a purchase.
     */
    public void queryItemAndRestore() {
        if (mIsProductIABAvailable) {
            return;
        }

        queryInventoryAsync(new queryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(String productID, boolean result, boolean forceSkipListener) {
                // On success the query sets mIsProductIABAvailable before calling this listener,
                // so the flag is true here only when the fresh query succeeded and reported the
                // premium SKU.
                if (mIsProductIABAvailable && productID.equals(getSkuPremium())) {
                    //auto update state again
                    boolean openStore = isOpenStore == 1;
                    // The open-store request is consumed here whether or not the restore later
                    // opens the store.
                    isOpenStore = -1;

                    restorePurchase(productID, true, openStore);
                } else {
                    LOGDEBUG("ERROR onQueryInventoryFinished result = false");
                }
            }
        }, false);
    }

    /**
     * Returns false, and keeps the existing entry, for an ID already registered. Items have to be
     * added before the first successful inventory query to get prices, because after that
     * queryInventoryAsync answers from the cached premium items and does not fetch details again.
     */
    public boolean addListItemIAP(String productId, int type) {
        if (mListIAPItems.containsKey(productId))
            return false;

        mListIAPItems.put(productId, new Android_IAB_Item(productId, type));
        return true;
    }

    /**
     * Starts one connection attempt at a time. Success leads into product loading and restore, and
     * failure resets the stored user state to free.
     */
    protected void connectBillingClient() {
        if (mBillingClientService == null) {
            Log.e(TAG, "Android_IAB.connectBillingClient failed , reasone : mBillingClientService = null");
            return;
        }

        // Skips a new connection while one is pending or already established.
        if (!mIsOnSettingUpBillingService && !mIsInitIAPServiceComplete) {
            mIsOnSettingUpBillingService = true;
            mBillingClientService.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    LOGDEBUG("onBillingSetupFinished : billingResult.getResponseCode : " + billingResult.getResponseCode());

                    // On the first success, products are not yet loaded, so loading them triggers
                    // the restore. After a reconnect with products already cached, the premium SKU
                    // is restored directly.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {//The BillingClient is ready. You can query purchases here.
                        mIsOnSettingUpBillingService = false;
                        mIsInitIAPServiceComplete = true;

                        if (!mIsProductIABAvailable) {
                            LOGDEBUG("onBillingSetupFinished : queryItemAndRestore");
                            queryItemAndRestore();
                        } else {
                            restorePurchase(getSkuPremium(), true, false);
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                        mIsOnSettingUpBillingService = false;
                        mIsInitIAPServiceComplete = false;
                        mIsProductIABAvailable = false;
                        // IAP_STATE_NOT_CALL stores the user as free without sending a state code
                        // to native.
                        saveUserPremiumStatePurchase("", STATE_FREE_ADS_USER, IAP_STATE_NOT_CALL, false);
                    } else {
                        mIsOnSettingUpBillingService = false;
                        mIsInitIAPServiceComplete = false;
                        saveUserPremiumStatePurchase("", STATE_FREE_ADS_USER, IAP_STATE_NOT_CALL, false);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    LOGDEBUG("onBillingServiceDisconnected ");
                    mIsOnSettingUpBillingService = false;
                    mIsInitIAPServiceComplete = false;
                    saveUserPremiumStatePurchase("", STATE_FREE_ADS_USER, IAP_STATE_NOT_CALL, false);
                }
            });
        } else {
            // Already connected: queryItemAndRestore loads and restores only when products are not
            // loaded yet, so with products cached this branch does nothing.
            if (mIsInitIAPServiceComplete) {
                queryItemAndRestore();
            }
        }

    }

    /**
     * Static entry for native code; it casts the current activity to Android_F2F to reach the
     * manager.
     */
    public static void onConnectBillingClient() {
        ((Android_F2F) Android_Utils.getActivity()).getIABMgr().connectBillingClient();
    }

    //endregion

    //region QUERY INVENTORY PRODUCT
    protected boolean isProductAvailable() {
        return mIsProductIABAvailable;
    }

    /**
     * Prefers the subscription SKU: the loop stops on it, and a remove-ads SKU only holds the
     * place until one appears. Example: {"a": remove-ads, "s": subscription} gives "s" in either
     * iteration order. Returns "" when no premium item is configured.
     */
    private String getSkuPremium() {
        checkCreatePremiumItems();
        String sku = "";
        Iterator<Map.Entry<String, Android_IAB_Item>> iterator = mListPremiumItems.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Android_IAB_Item> pair =
                    iterator.next();
            Android_IAB_Item item = pair.getValue();
            if (item.type == IAP_REMOVEADS_ITEM) {
                sku = item.productID;
            } else if (item.type == IAP_SUBSCRIPTION_ITEM) {
                sku = item.productID;
                break;
            }
        }
        return sku;
    }

    /**
     * Arguments travel in a map to the UI-thread task, where queryPurchases reads the client's
     * cached purchases synchronously. forceSkipListener becomes the silent flag for restored
     * items; failures and revocations are always sent with the listener skipped, except an in-app
     * error code.
     */
    private void queryPurchaseInternal(int type, boolean forceSkipListener, boolean openStoreIfNeeded) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("TYPE", type);
        data.put("SILENT", forceSkipListener);
        data.put("OPEN_STORE", openStoreIfNeeded);

        Android_Utils.runOnUiThread(data, new F2F_Func<Map<String, Object>, Void>() {
            @Override
            public Void call(Map<String, Object> map) {
                int type;
                boolean forceSkip;
                boolean openStore;
                try {
                    type = (Integer) map.get("TYPE");
                    forceSkip = (boolean) map.get("SILENT");
                    openStore = (boolean) map.get("OPEN_STORE");
                } catch (NullPointerException err) {
                    return null;
                }

                Purchase.PurchasesResult purchasesResult = null;
                // Any type other than the two selectors leaves purchasesResult null, which is only
                // logged.
                if (type == ITEM_INAPP)
                    purchasesResult = mBillingClientService.queryPurchases(BillingClient.SkuType.INAPP);
                else if (type == ITEM_SUBS)
                    purchasesResult = mBillingClientService.queryPurchases(BillingClient.SkuType.SUBS);

                if (purchasesResult != null) {
                    if (purchasesResult.getPurchasesList() != null && purchasesResult.getPurchasesList().size() > 0) {
                        LOGDEBUG("queryPurchaseInternal : the purchasesResult.getPurchasesList() is : " + purchasesResult.getPurchasesList());
                    } else {
                        Log.e(TAG, "ERROR queryPurchaseInternal : the purchasesResult.getPurchasesList() is zero or empty");
                    }

                    LOGDEBUG("queryPurchaseInternal : the purchasesResult.getResponseCode() is : " + purchasesResult.getResponseCode());

                    if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (purchasesResult.getPurchasesList() != null && purchasesResult.getPurchasesList().size() > 0) {
                            List<Purchase> purchasesList = purchasesResult.getPurchasesList();
                            // Each owned purchase is judged on its own, and each one saves a
                            // state, so the last purchase in the list decides the stored state.
                            for (Purchase purchase : purchasesList) {
                                String originalJson = purchase.getOriginalJson();
                                String signature = purchase.getSignature();
                                String sku = purchase.getSku();

                                int status = containTheSKUPremium(sku);

                                if (status != STATE_FREE_ADS_USER) {
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        Android_IAB_Item iabItem = getItemBySKU(sku);
                                        //have product but now is disabled
                                        if (iabItem != null && iabItem.type == IAP_SUBSCRIPTION_ITEM
                                                && !purchase.isAutoRenewing()) {

                                            Log.v(TAG, "purchase subscription is expired or cancel");
                                            Log.e(TAG, "ERROR : restorePurchase: the item IAP with sku " + sku + " have been invoked");
                                            saveUserPremiumStatePurchase(sku, STATE_FREE_ADS_USER, IAP_STATE_ADS_HAVE_ITEM_REVOKE, true);
                                        } else {
                                            LOGDEBUG("restorePurchase IAB restore: " + originalJson + "=" + signature + "=" + sku);
                                            // Restored premium state uses the caller's silent
                                            // flag, and the purchase is then acknowledged if
                                            // Google Play has not yet recorded it.
                                            saveUserPremiumStatePurchase(sku, status, IAP_STATE_RESTORED, forceSkip);

                                            handleAcknowledgedPurchase(purchase);
                                        }
                                    } else {
                                        Log.e(TAG, "ERROR : restorePurchase: the item IAP with sku " + sku + " have been invoked");
                                        saveUserPremiumStatePurchase(sku, STATE_FREE_ADS_USER, IAP_STATE_ADS_HAVE_ITEM_REVOKE, true);
                                    }
                                } else {
                                    // An owned purchase that is not premium, such as a registered
                                    // in-app item, is reported as FAILED.
                                    saveUserPremiumStatePurchase(sku, STATE_FREE_ADS_USER, IAP_STATE_FAILED, true);
                                }
                            }
                        } else {
                            // Nothing owned: only the in-app pass reports FAILED and may open the
                            // premium store. An empty SUBS pass stays quiet because the in-app
                            // pass follows.
                            if (type == ITEM_INAPP) {
                                if (openStore) {
                                    saveUserPremiumStatePurchase("", STATE_FREE_ADS_USER, IAP_STATE_FAILED, true);
                                    openPremiumStore();
                                } else {
                                    if (Android_IAB.SUPPORT_GOOGLE_PLAY_PASS) {
                                        Android_NetworkStatus.haveNetworkConnection();
                                    }
                                    saveUserPremiumStatePurchase("", STATE_FREE_ADS_USER, IAP_STATE_FAILED, true);
                                }
                            }
                        }
                    } else if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        if (purchasesResult.getPurchasesList() != null) {
                            for (Purchase purchase : purchasesResult.getPurchasesList()) {
                                String sku = purchase.getSku();

                                int status = containTheSKUPremium(purchase.getSku());
                                if (status != STATE_FREE_ADS_USER) {
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        saveUserPremiumStatePurchase(sku, status, IAP_STATE_RESTORE_FROM_RECEIPT_SUCCEED, false);
                                        handleAcknowledgedPurchase(purchase);
                                    } else {
                                        saveUserPremiumStatePurchase(sku, STATE_FREE_ADS_USER, IAP_STATE_ADS_HAVE_ITEM_REVOKE, true);
                                    }
                                } else {
                                    saveUserPremiumStatePurchase(sku, STATE_FREE_ADS_USER, IAP_STATE_FAILED, true);
                                }
                            }
                        }
                    } else {
                        // Any other response code fails the in-app pass with the native listener
                        // notified; the store opens only when requested.
                        if (type == ITEM_INAPP) {
                            saveUserPremiumStatePurchase("", STATE_FREE_ADS_USER, IAP_STATE_FAILED, false);
                            if (openStore)
                                openPremiumStore();
                        }
                    }
                } else {
                    Log.d(TAG, "ERROR queryPurchaseInternal: the purchasesResult = null , with type = " + type);
                }

                // The SUBS pass always chains into an in-app pass with the same flags. That pass
                // is posted as a separate UI-thread task, and its saves are the last to land.
                if (type == ITEM_SUBS) {
                    queryPurchaseInternal(ITEM_INAPP, forceSkip, openStore);
                }

                return null;
            }
        });
    }

    /*
     * Android check subscription IAP
     */
    private int getStatePremiumIAP() {
        if (SUPPORT_GOOGLE_PLAY_PASS || Android_NetworkStatus.haveNetworkConnection()) {
            return mStateUserPurchaseIABProduct;
        } else {
            SharedPreferences pref = Android_Utils.getActivity().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            return pref.getInt(F2FAndroidJNI.NO_AD_SAVE, STATE_FREE_ADS_USER);
        }
    }

    /**
     * Get the most recent transaction list sorted by purchase time in decreasing order.
     *
     * @param listener
     * @return
     */
    private boolean queryMostRecentPurchase(boolean forceSkipListener, queryPurchaseHistoryListener listener) {
        if (mBillingClientService == null) {
            LOGDEBUG("ERROR queryMostRecentPurchase : mBillingClientService == null");
            return false;
        }

        if (mIsOnQueryMostRecentProduct) {
            LOGDEBUG("ERROR queryMostRecentPurchase : mIsOnQueryMostRecentProduct is on processing");
            return false;
        }

        LOGDEBUG("-----------------------------------");
        LOGDEBUG("BEGIN QUERY MOST RECENT PURCHASE");
        LOGDEBUG("-----------------------------------");

        if (mIsProductIABAvailable) {
            // A non-null listener takes the raw history result in place of the built-in handling
            // below.
            mQueryPurchaseHistoryListener = listener;

            if (getStatePremiumIAP() == STATE_FREE_ADS_USER) {
                F2FAndroidJNI.jni_callbackIAP(IAP_STATE_CHECKING_RECEIPT, forceSkipListener);
                mIsOnQueryMostRecentProduct = true;
                // Only in-app history is queried; subscription history is not part of this path.
                mBillingClientService.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                        new PurchaseHistoryResponseListener() {
                            @Override
                            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {
                                LOGDEBUG(" onPurchaseHistoryResponse : purchasesList is : " + purchasesList);
                                LOGDEBUG(" onPurchaseHistoryResponse : billingResult is : " + billingResult.getResponseCode());

                                if (mQueryPurchaseHistoryListener != null) {
                                    mQueryPurchaseHistoryListener.onResult(billingResult, purchasesList);
                                } else {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        boolean restoreSucceeded = false;
                                        if (purchasesList != null && purchasesList.size() > 0) {
                                            for (PurchaseHistoryRecord purchase : purchasesList) {
                                                String originalJson = purchase.getOriginalJson();
                                                String signature = purchase.getSignature();
                                                String sku = purchase.getSku();
                                                LOGDEBUG("onPurchaseHistoryResponse : IAB restore: " + originalJson + "=" + signature + "=" + sku);

                                                // History records carry no purchase state here, so
                                                // any premium SKU in the history restores the user.
                                                // With several premium records, the last one decides
                                                // the stored state.
                                                int status = containTheSKUPremium(sku);
                                                if (status != STATE_FREE_ADS_USER) {
                                                    restoreSucceeded = true;
                                                    saveUserPremiumStatePurchase(sku, status, IAP_STATE_RESTORED, false);
                                                }
                                            }
                                        }

                                        if (!restoreSucceeded) {
                                            saveUserPremiumStatePurchase("", STATE_FREE_ADS_USER, IAP_STATE_FAILED, true);
                                        }
                                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                        if (purchasesList != null && purchasesList.size() > 0) {
                                            for (PurchaseHistoryRecord purchase : purchasesList) {
                                                String sku = purchase.getSku();

                                                int status = containTheSKUPremium(sku);
                                                if (status != STATE_FREE_ADS_USER) {
                                                    saveUserPremiumStatePurchase(sku, status, IAP_STATE_RESTORE_FROM_RECEIPT_SUCCEED, false);
                                                    // An ALREADY_OWNED response restores from the first
                                                    // premium record found and stops there.
                                                    mIsOnQueryMostRecentProduct = false;
                                                    break;
                                                }
                                            }
                                        } else {
                                            saveUserPremiumStatePurchase("", STATE_FREE_ADS_USER, IAP_STATE_FAILED, true);
                                        }
                                    } else {
                                        saveUserPremiumStatePurchase("", STATE_FREE_ADS_USER, IAP_STATE_FAILED, true);
                                    }

                                    mIsOnQueryMostRecentProduct = false;
                                }

                            }
                        });
            } else {
                // The user is already premium or a subscriber, so the current state is just
                // reported again under the preferred premium SKU.
                saveUserPremiumStatePurchase(getSkuPremium(), mStateUserPurchaseIABProduct, IAP_STATE_RESTORED, forceSkipListener);
                isOpenStore = -1;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Queries the details of the subscription items and then of the in-app items
     * from Google Play. The listener is called when the query is finished.
     *
     * @param listener The receiver who will get the results of the inventory listener.
     */
    private boolean queryInventoryAsync(final queryInventoryFinishedListener listener, final boolean forceSkipListener) {
        if (!mIsInitIAPServiceComplete) {
            LOGDEBUG("ERROR queryInventoryAsync : mIsInitIAPServiceComplete == false");
            return false;
        }

        if (mBillingClientService == null) {
            LOGDEBUG("ERROR queryInventoryAsync : mBillingClientService == null");
            return false;
        }

        if (mIsOnGettingProductIAB) {
            LOGDEBUG("ERROR queryInventoryAsync : mIsOnGettingProductIAB on processing");
            return false;
        }

        mQueryItemFinishListener = listener;

        if (mIsProductIABAvailable == true) {
            // Cached path: the listener is called synchronously once for each premium item, with
            // isValid() as the result. Registered non-premium items are not reported here.
            Iterator<Map.Entry<String, Android_IAB_Item>> it = mListPremiumItems.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Android_IAB_Item> pair = it.next();
                Android_IAB_Item item = pair.getValue();
                if (mQueryItemFinishListener != null) {
                    mQueryItemFinishListener.onQueryInventoryFinished(item.productID, item.isValid(), forceSkipListener);
                }
            }

            return true;
        }

        // Set before dispatch, so a second call during the fetch is refused until the in-app
        // callback clears it.
        mIsOnGettingProductIAB = true;
        HashMap<String, Object> data = new HashMap<>();
        data.put("SILENT", forceSkipListener);

        Android_Utils.runOnThread(data, new F2F_Func<Map<String, Object>, Void>() {
            @Override
            public Void call(Map<String, Object> map) {
                // Defaults to silent when the flag is missing from the map.
                boolean forceSkipListener = true;
                if (map != null && map.get("SILENT") != null)
                    forceSkipListener = (boolean) map.get("SILENT");

                final boolean skipListener = forceSkipListener;
                SkuDetailsResponseListener listenerSubs = new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // A failed subscription query only leaves those items without details. The
                        // in-app query below runs in either case.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                String sku = skuDetails.getSku();
                                String price = skuDetails.getPrice();
                                LOGDEBUG("SUCCEED onSkuDetailsResponse : " + sku + " price = " + price);
                                setDetailIAPItem(sku, price, skuDetails);
                            }
                        }

                        //query in-app items
                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                        params.setSkusList(createSKUList(ITEM_INAPP)).setType(BillingClient.SkuType.INAPP);
                        mBillingClientService.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                // Cleared first, so listeners called below can start a new query.
                                mIsOnGettingProductIAB = false;
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        String sku = skuDetails.getSku();
                                        String price = skuDetails.getPrice();
                                        LOGDEBUG("SUCCEED onSkuDetailsResponse : " + sku + " price = " + price);
                                        setDetailIAPItem(sku, price, skuDetails);
                                    }

                                    // Order matters: native is notified, then the product flag is
                                    // set, then the listener runs, and queryItemAndRestore relies
                                    // on the flag already being true.
                                    queryProductCompleted(true, skipListener);
                                    mIsProductIABAvailable = true;

                                    if (mQueryItemFinishListener != null) {
                                        mQueryItemFinishListener.onQueryInventoryFinished(getSkuPremium(), true, skipListener);
                                    }
                                } else {
                                    LOGDEBUG("ERROR onSkuDetailsResponse : skuDetailsList is null or zero or billingResult.getResponseCode() is : " + billingResult.getResponseCode());

                                    // Failure also resets the user to free through
                                    // saveUserPremiumStatePurchase, and the listener gets "" as
                                    // the SKU.
                                    queryProductCompleted(false, skipListener);

                                    if (mQueryItemFinishListener != null) {
                                        mQueryItemFinishListener.onQueryInventoryFinished("", false, skipListener);
                                    }
                                }
                            }
                        });
                    }
                };

                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                // Subscription details are requested first; their callback then issues the in-app
                // request.
                params.setSkusList(createSKUList(ITEM_SUBS)).setType(BillingClient.SkuType.SUBS);
                mBillingClientService.querySkuDetailsAsync(params.build(), listenerSubs);


                return null;
            }
        });


        return true;
    }

    /**
     * Return when: SKU State is : ALREADY_OWN_ITEM || BUY_SUCCESS || CANCEL_BY_USER
     * => in order to those cases we don't need put the notification
     */
    private void purchaseProductInternal(final String productID) {
        // A second call while a billing flow is open is ignored.
        LOGDEBUG("purchaseProductInternal called");
        if (mIsOnPurchasingProduct) {
            LOGDEBUG("ERROR purchaseProductInternal : mIsOnPurchasingProduct is in processing");
            return;
        }

        // The network is checked before anything else; without it the purchase ends at once.
        if (Android_NetworkStatus.haveNetworkConnection()) {
            LOGDEBUG("BEGIN purchaseProductInternal ");

            if (!mIsProductIABAvailable) {
                LOGDEBUG("purchaseProductInternal : mIsProductIABAvailable == false | so check sign-in");
                // With products not loaded and no Google account signed in, a sign-in screen
                // starts and this call returns; onActivityResult then reloads products and
                // restores, and does not buy.
                if (GoogleSignIn.getLastSignedInAccount(Android_Utils.getActivity()) == null) {
                    // Configure sign-in to request the user's ID, email address, and basic
// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
                    if (mGoogleSignInClient == null) {
                        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestEmail()
                                .build();

                        // Build a GoogleSignInClient with the options specified by gso.
                        mGoogleSignInClient = GoogleSignIn.getClient(Android_Utils.getActivity(), gso);
                    }

                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    Android_Utils.getActivity().startActivityForResult(signInIntent, Android_Utils.RC_SIGN_IN);
                    LOGDEBUG("purchaseProductInternal : mIsProductIABAvailable == false | begin sign-in");
                    return;
                }
            }

            // The in-flight flag was already rejected above, so this branch only reports products
            // that are not loaded.
            if (!mIsProductIABAvailable || mIsOnPurchasingProduct) {
                if (!mIsProductIABAvailable) {
                    if (mIabListener != null)
                        mIabListener.onGetProductResult(productID, false);

                    finishPurchasingProcess(true, "Product not available!");
                } else {
                    finishPurchasingProcess(true, Android_Utils.getActivity().getResources().getString(R.string.invalid_purchase_item));
                }
                return;
            }

            Log.d(TAG, "IAB Purchase Product passed isProductAvailable isPurchasing");
            // Only a free user can start a billing flow. A premium user or subscriber gets the
            // current state reported again, and this applies even to registered non-premium items.
            if (getStatePremiumIAP() == STATE_FREE_ADS_USER) {
                Log.d(TAG, "IAB Purchase Product start purchasing");
                mIsOnPurchasingProduct = true;

                Android_IAB_Item itemIAP = getItemBySKU(productID);
                // isValid() needs the SkuDetails stored by the inventory query; launchBillingFlow
                // cannot be built without them.
                if (itemIAP != null && itemIAP.isValid()) {
                    F2FAndroidJNI.jni_callbackIAP(IAP_STATE_START_MAKING_PURCHASE, false);

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(itemIAP.skuDetails)
                            .build();
                    BillingResult bResult = mBillingClientService.launchBillingFlow(Android_Utils.getActivity(), billingFlowParams);

                    LOGDEBUG("Starting purchasing: mBillingClientService.launchBillingFlow return with result : " + bResult.getResponseCode());

                    // An item already owned at launch is restored through parseErrorCode when it
                    // is premium.
                    if (bResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        parseErrorCode(itemIAP.skuDetails.getSku(), bResult.getResponseCode());
                    }
                } else {//have error
                    LOGDEBUG("ERROR Starting purchasing: mSkuDetails = null");
                    finishPurchasingProcess(false, "SKU DETAIL or ITEM IAP ERROR ");
                }
            } else {
                saveUserPremiumStatePurchase(getSkuPremium(), mStateUserPurchaseIABProduct, IAP_STATE_RESTORED, true);
                finishPurchasingProcess(false, "");
            }
        } else {
            finishPurchasingProcess(true, "Internet Connection error!");
        }
    }

    /**
     * Only clears the purchasing flag so that the next purchase can start.
     */
    private void finishPurchasingProcess(boolean iabLoading, String message) {
        mIsOnPurchasingProduct = false;
    }


    /**
     * Returns true only for a PURCHASED premium item, which is stored, tracked and acknowledged. A
     * premium item in any other purchase state is stored as revoked. A non-premium SKU returns
     * false and is neither stored nor acknowledged here.
     */
    private boolean handlePurchaseInternal(Purchase purchase) {
        String productId = purchase.getSku();
        int status = containTheSKUPremium(productId);
        if (status != STATE_FREE_ADS_USER) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                LOGDEBUG("handlePurchaseInternal : buy IAP complete");
                saveUserPremiumStatePurchase(productId, status, IAP_STATE_SUCCEED, false);

                // The event payload is built by string concatenation around the SKU.
                Android_BehaviorTracking.getInstance().trackEvent("af_purchase", "{\"sku\":\"" + productId + "\"}");
                handleAcknowledgedPurchase(purchase);

                return true;
            } else {
                Log.e(TAG, "ERROR : handlePurchaseInternal: the item IAP with sku " + productId + " have been invoked");
                saveUserPremiumStatePurchase(productId, STATE_FREE_ADS_USER, IAP_STATE_ADS_HAVE_ITEM_REVOKE, true);
            }
        }

        return false;
    }

    /**
     * Google Play Billing refunds purchases that are never acknowledged, so this runs after every
     * successful purchase or restore. Purchases already acknowledged are skipped. The result is
     * only logged; there is no retry.
     */
    private void handleAcknowledgedPurchase(Purchase purchase) {
        if (purchase == null) {
            Log.e(TAG, "ERROR : handleAcknowledgedPurchase : purchase = null");
            return;
        }

        if (!purchase.isAcknowledged()) {
            if (mBillingClientService == null) {
                Log.e(TAG, "ERROR : handleAcknowledgedPurchase :  mBillingClientService = null");
                return;
            }

            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            mBillingClientService.acknowledgePurchase(acknowledgePurchaseParams,
                    new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            LOGDEBUG("handleAcknowledgedPurchase : onAcknowledgePurchaseResponse with result code : " + billingResult.getResponseCode() + " and message is : " + billingResult.getDebugMessage());
                        }
                    });
        }
    }
    //endregion

    private String parseErrorCode(String productId, int errorCode) {
        String msg = "";
        switch (errorCode) {
            case BillingClient.BillingResponseCode.USER_CANCELED:
                msg = "User pressed back or canceled a dialog";
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                msg = "Network connection is down";
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                msg = "Billing API version is not supported for the type requested";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                msg = "Requested product is not available for purchase";
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                msg = "Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest";
                break;
            case BillingClient.BillingResponseCode.ERROR:
                msg = "Fatal error during the API action";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: {
                int state = containTheSKUPremium(productId);
                msg = "Item is already owned with sku : " + productId + " and state : " + state;

                // Non-premium owned items are only logged, with no state change.
                if (state != STATE_FREE_ADS_USER) {//the owned item is a premium item => restore it
                    saveUserPremiumStatePurchase(productId, state, IAP_STATE_RESTORE_FROM_RECEIPT_SUCCEED, false);
                }
                break;
            }
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED: {
                msg = "Failure to consume since item is not owned";
                break;
            }
        }

        Log.e(LOG, msg);

        return msg;
    }

    /**
     * Posts to the UI thread because a dialog must be shown there. The OK button only dismisses
     * it.
     */
    private void showAlertDialogIAP(final String message) {
        Android_Utils.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(Android_Utils.getActivity())
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
    }

    /**
     * Order: the native state callback goes first (unless saveState is IAP_STATE_NOT_CALL), then
     * the user state is set, persisted and sent through setPremiumUserInfo.
     * onPurchaseProductSuccess fires on every non-free save, restores included, not only on new
     * purchases.
     */
    private void saveUserPremiumStatePurchase(String sku, int iabState, int saveState, boolean forceSkipListener) {
        if (saveState != IAP_STATE_NOT_CALL) {
            F2FAndroidJNI.jni_callbackIAP(saveState, forceSkipListener);
        }

        if (SUPPORT_GOOGLE_PLAY_PASS) {
            // -2 marks a previous state that was never saved.
            int oldState = UserValue.getValueDataInt(F2FAndroidJNI.PREVIOUS_SUBCRIBLE_STATE, -2);
            mStateUserPurchaseIABProduct = iabState;

            // Counts as changed on the first save or when the value differs. Example: stored -2
            // and new 1 gives a change, so 1 is saved and the handler gets (-2, 1); stored 1 and
            // new 1 gives no change and no handler call.
            boolean stateChanged = !((oldState != -2) && (oldState == mStateUserPurchaseIABProduct));
            if (stateChanged) {
                UserValue.saveValueInt(F2FAndroidJNI.PREVIOUS_SUBCRIBLE_STATE, mStateUserPurchaseIABProduct);
                F2FAndroidJNI.infoPlayPassChangeHandler(oldState, mStateUserPurchaseIABProduct);
            }

            if (mStateUserPurchaseIABProduct != STATE_FREE_ADS_USER) {
                if (mIabListener != null) {
                    mIabListener.onPurchaseProductSuccess(sku);
                }
            }

            F2FAndroidJNI.setPremiumUserInfo(mStateUserPurchaseIABProduct);
            LOGDEBUG("saveUserPremiumStatePurchase : setPremiumUserInfo : mStateUserPurchaseIABProduct : " + mStateUserPurchaseIABProduct);
        } else {
            // getStatePremiumIAP reads this same preference file and key when offline. apply()
            // writes in the background.
            SharedPreferences pref = Android_Utils.getActivity().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(F2FAndroidJNI.NO_AD_SAVE, iabState);
            editor.apply();

            mStateUserPurchaseIABProduct = iabState;

            if (mStateUserPurchaseIABProduct != STATE_FREE_ADS_USER) {
                if (mIabListener != null) {
                    mIabListener.onPurchaseProductSuccess(sku);
                }
            }

            F2FAndroidJNI.setPremiumUserInfo(mStateUserPurchaseIABProduct);
        }
    }

    /**
     * Success only notifies native and leaves the user state alone. Failure resets the user to
     * free through saveUserPremiumStatePurchase. Either way the listener hears about the preferred
     * premium SKU.
     */
    private void queryProductCompleted(boolean isSuccess, boolean forceSkipListener) {
        if (isSuccess) {
            F2FAndroidJNI.jni_callbackIAP(IAP_STATE_GET_PRODUCT_SUCCEED, forceSkipListener);
        } else {
            saveUserPremiumStatePurchase("", STATE_FREE_ADS_USER, IAP_STATE_GET_PRODUCT_FAIL, forceSkipListener);
        }

        if (mIabListener != null) {
            mIabListener.onGetProductResult(getSkuPremium(), isSuccess);
        }
    }

    /**
     * IAB_LOG_DEBUG is a compile-time constant, so with it false these calls log nothing.
     */
    public static void LOGDEBUG(String text) {
        if (IAB_LOG_DEBUG) {
            Log.d(TAG, text);
        }
    }

    /*
     * open the store page of the premium app
     */
    public void openPremiumStore() {
        // Tries to open Android Premium Market if available.
        try {
            // Tries the Play Store app URI first; if no activity handles it, the same page opens
            // through the web URL.
            Android_Utils.getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.calvotor.afterburner")));
        } catch (ActivityNotFoundException anfe) {
            Android_Utils.getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.calvotor.afterburner")));
        }
    }

    /**
     * Same store-opening pattern as openPremiumStore, for the running app's own package.
     */
    public void openStore() {
        String packageName = Android_Utils.getActivity().getPackageName();

        try {
            Android_Utils.getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            Android_Utils.getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Same fallback, for any package name the caller passes.
     */
    public void openPremiumStore(String clientPackageName) {
        // Tries to open Android Premium Market if available.
        try {
            Android_Utils.getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + clientPackageName)));
        } catch (ActivityNotFoundException anfe) {
            Android_Utils.getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + clientPackageName)));
        }
    }

    /**
     * A one-way switch that also tells native. States saved before it is called went to
     * SharedPreferences, not UserValue.
     */
    public static void setSupportGooglePlayPass() {
        SUPPORT_GOOGLE_PLAY_PASS = true;
        F2FAndroidJNI.setSupportPlayPass();
    }

    public static boolean isSupportGooglePlayPass() {
        return SUPPORT_GOOGLE_PLAY_PASS;
    }

    protected static String getCurrencyIAP() {
        return currencyIAP;
    }

    /**
     * Static lookup through the activity's manager. Returns the digits-only price, or "" when the
     * SKU is unknown or its details have not arrived.
     */
    protected static String getNumberIAP(String sku) {
        Android_IAB iabMgr = ((Android_F2F) Android_Utils.getActivity()).getIABMgr();
        if (iabMgr != null) {
            Android_IAB_Item itemIAP = iabMgr.getItemBySKU(sku);
            if (itemIAP != null)
                return itemIAP.numberPrice;
        }

        return "";
    }

    /**
     * Returns "" until setDetailIAPItem has formatted this SKU's price.
     */
    public String getPriceStringIAP(String sku) {
        String price = "";

        Android_IAB_Item productItem = getItemBySKU(sku);
        if (productItem != null) {
            price = productItem.stringPrice;
        }

        return price;
    }

    /**
     * Splits the store's price string into digits and separators versus every other character.
     * Example: "$1.99" gives number "1.99" and symbol "$". If that symbol resolves to a currency
     * code such as USD, the stored text is "1.99 USD"; if not, it is "1.99 " and the lookup runs
     * again for the next item.
     */
    private void setDetailIAPItem(String SKU, String stringPrice, SkuDetails skuDetails) {
        if (!stringPrice.isEmpty() && !SKU.isEmpty()) {
            char[] priceArray = stringPrice.toCharArray();
            String priceSymbol = "";
            String priceNumber = "";
            for (char item : priceArray) {
                // Both '.' and ',' are kept, so a grouped price such as "1,299.00" keeps both
                // separators in numberPrice.
                if ((item >= '0' && item <= '9') || item == '.' || item == ',') {
                    priceNumber += item;
                } else {
                    priceSymbol += item;
                }
            }

            if (currencyIAP.isEmpty()) {
                String currency = "";
                // Whitespace is removed from the symbol only, before it is compared with Currency
                // symbols.
                priceSymbol = priceSymbol.replaceAll("\\s", "");
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    Set<Currency> allCurrencies = Currency.getAvailableCurrencies();
                    // Takes the first currency whose symbol, as the default locale shows it,
                    // equals the extracted one; the Set's iteration order decides between matches.
                    // Below KitKat the code stays empty.
                    for (Currency c : allCurrencies) {
                        if (c.getSymbol().equals(priceSymbol)) {
                            currency = c.toString();
                            break;
                        }
                    }
                }

                currencyIAP = currency;
            }

            Android_IAB_Item productItem = getItemBySKU(SKU);
            if (productItem != null) {
                productItem.numberPrice = priceNumber;
                productItem.stringPrice = priceNumber + " " + currencyIAP;
                productItem.skuDetails = skuDetails;
                // Native receives the formatted price, the type and the validity, which is true
                // here because details were just stored.
                F2FAndroidJNI.addItemIAP(SKU, productItem.stringPrice, productItem.type, productItem.isValid());
            }
        }
    }

    /**
     * -1 : state FREE USER | 0 : state PREMIUM USER | 1 : state SUBSCRIPTION USER
     *
     * @return
     */
    public static int stateUserRemoveAds() {
        // The NO_ADS build setting makes every user premium, whatever billing reports.
        if (Android_Utils.NO_ADS) {
            return Android_IAB.STATE_PREMIUM_USER;
        }

        return ((Android_F2F) Android_Utils.getActivity()).getIABMgr().getStatePremiumIAP();
    }

    public static boolean isUserRemoveAds() {
        if (Android_Utils.NO_ADS) {
            return true;
        }

        // True for both premium and subscription states, and offline it uses the saved preference.
        return ((Android_F2F) Android_Utils.getActivity()).getIABMgr().getStatePremiumIAP() != STATE_FREE_ADS_USER;
    }

    /**
     * Holds one product's ID, type, prices and SkuDetails. As an inner class, each item belongs to
     * the manager that created it.
     */
    private class Android_IAB_Item {
        protected String productID = "";
        protected String stringPrice = "";
        protected String numberPrice = "";
        protected int type;

        protected SkuDetails skuDetails = null;

        public Android_IAB_Item(String _productID, int _type) {
            productID = _productID;
            type = _type;
        }

        /**
         * Valid means details have been fetched, which purchaseProductInternal requires before
         * launching the billing flow.
         */
        public boolean isValid() {
            return skuDetails != null;
        }
    }
}
