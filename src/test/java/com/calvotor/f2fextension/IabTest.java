/*
 * Drives Android_IAB through purchase, restore, price and store-page paths, then checks the calls
 * the engine recorded and the saved no-ads value. Nothing is owned unless a test adds it through
 * OwnedPurchases, and a purchase flow ends unpaid, so premium or subscriber states come only from
 * owned items. Product details arrive on a worker thread, so await polls the engine's record while
 * idling the main looper. Statics on Android_IAB, Android_Utils and the owned list are reset
 * around each test because they outlive it.
 */
package com.calvotor.f2fextension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.android.billingclient.api.OwnedPurchases;
import com.android.billingclient.api.Purchase;
import com.calvotor.afterburnerclimax.AfterBurnerClimax;
import com.calvotor.afterburnerclimax.Game;
import com.calvotor.engine.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** In-app purchases through Android_IAB against the billing stand-in (a store that answers unpaid). */
@RunWith(RobolectricTestRunner.class)
public class IabTest {
    private static final String NO_ADS_SKU = "remove_ads";
    private static final String SUBSCRIPTION_SKU = "premium_subscription";

    private ActivityController<AfterBurnerClimax> game;
    private AfterBurnerClimax activity;

    @Before
    public void resetStatics() {
        OwnedPurchases.clear();
        Android_IAB.currencyIAP = "";
        ReflectionHelpers.setStaticField(Android_IAB.class, "SUPPORT_GOOGLE_PLAY_PASS", false);
        ReflectionHelpers.setStaticField(Android_IAB.class, "isOpenStore", -1);
        Android_Utils.NO_ADS = false;
    }

    @After
    public void clearStore() {
        OwnedPurchases.clear();
        ReflectionHelpers.setStaticField(Android_IAB.class, "SUPPORT_GOOGLE_PLAY_PASS", false);
    }

    private void start() {
        game = Game.start();
        activity = game.get();
    }

    /** The GDPR callback as the engine sends it: billing connects, fetches products and restores. */
    private void connectAndRestore(String restoreEnd) throws InterruptedException {
        // These are the arguments the tests send to start billing. restoreEnd is the last
        // callbackIAP expected: 1 when nothing is owned and 5 when an item is restored.
        activity.stateGDPRCallBack(8, 0);
        await(restoreEnd);
    }

    /** Product details come back through a worker thread: idle the main looper until the engine got the call. */
    private static void await(String call) throws InterruptedException {
        // The loop runs at most 500 rounds of 10 ms, about five seconds, idling each time so that
        // main-looper work posted by the worker runs. One last idle drains whatever came with the
        // matching call.
        for (int i = 0; i < 500 && !Engine.received(call); i++) {
            Game.idle();
            Thread.sleep(10);
        }
        Game.idle();
        assertTrue("engine never got " + call + " in " + Engine.calls, Engine.received(call));
    }

    private int savedNoAds() {
        // -99 differs from the -1 and 0 the tests expect, so a missing save fails visibly.
        return activity.getSharedPreferences("MyPreferences", 0).getInt(F2FAndroidJNI.NO_AD_SAVE, -99);
    }

    private void setOffline() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline. The network status check then runs so
        // that Android_NetworkStatus sees the change at once.
        shadowOf(cm).setActiveNetworkInfo(null);
        Android_NetworkStatus.getInstance(activity).checkThreadNetworkConnection();
    }

    @Test
    public void gdprCallbackConnectsFetchesRestoresAndAPurchaseEndsUnpaid() throws InterruptedException {
        start();
        connectAndRestore("callbackIAP(1, true)");

        // The remove-ads item is listed at 1.99 USD with type 2. Engine.calls is the failure
        // message, so a miss shows what did arrive.
        assertTrue(Engine.calls.toString(), Engine.received("addItemIAP(remove_ads, 1.99 USD, 2, true)"));
        // With nothing owned, the restore sends 11, 3 and then 1. It tells the engine -1, which is
        // also the saved value.
        assertEquals(Arrays.asList("callbackIAP(11, false)", "callbackIAP(3, true)", "callbackIAP(1, true)"),
                Engine.callsTo("callbackIAP"));
        assertEquals(Arrays.asList("setPremiumUserInfo(-1)"), Engine.callsTo("setPremiumUserInfo"));
        assertEquals(-1, savedNoAds());

        Engine.calls.clear();
        activity.getIABMgr().purchaseProducts(NO_ADS_SKU);
        await("callbackIAP(2, false)");
        // A purchase reports 4 when the flow starts and 2 when it ends unpaid, and the user stays
        // a free-ads user.
        assertEquals(Arrays.asList("callbackIAP(4, false)", "callbackIAP(2, false)"), Engine.callsTo("callbackIAP"));
        assertEquals(Android_IAB.STATE_FREE_ADS_USER, Android_IAB.stateUserRemoveAds());
        assertFalse(Android_IAB.isUserRemoveAds());

        // A cancelled flow is over: the next purchase starts again.
        Engine.calls.clear();
        activity.getIABMgr().purchaseProducts(NO_ADS_SKU);
        await("callbackIAP(2, false)");
        assertTrue(Engine.received("callbackIAP(4, false)"));
    }

    @Test
    public void ownedPurchaseRestoresPremiumWhichTheSavedValueAnswersOffline() throws InterruptedException {
        start();
        // The item is owned before connecting, so the restore that follows finds it and ends with
        // 5.
        Purchase owned = OwnedPurchases.own(NO_ADS_SKU, Purchase.PurchaseState.PURCHASED);
        connectAndRestore("callbackIAP(5, true)");

        // Premium is reported and saved as 0, and the purchase is acknowledged during the restore.
        assertEquals(Arrays.asList("setPremiumUserInfo(0)"), Engine.callsTo("setPremiumUserInfo"));
        assertEquals(Android_IAB.STATE_PREMIUM_USER, Android_IAB.stateUserRemoveAds());
        assertTrue(Android_IAB.isUserRemoveAds());
        assertEquals(0, savedNoAds());
        assertTrue("restore acknowledges the purchase", owned.isAcknowledged());

        // Already premium: a purchase answers restored, no flow starts.
        Engine.calls.clear();
        // One idle is enough here because no purchase flow starts; only 5 comes back.
        activity.getIABMgr().purchaseProducts(NO_ADS_SKU);
        Game.idle();
        assertEquals(Arrays.asList("callbackIAP(5, true)"), Engine.callsTo("callbackIAP"));

        // Next session offline, before billing answers: the saved value says premium.
        Game.destroy(game);
        start();
        assertEquals(Android_IAB.STATE_FREE_ADS_USER, Android_IAB.stateUserRemoveAds());
        setOffline();
        assertEquals(Android_IAB.STATE_PREMIUM_USER, Android_IAB.stateUserRemoveAds());
        assertTrue(Android_IAB.isUserRemoveAds());
    }

    @Test
    public void itemOwnedElsewhereOrRevokedAnswersItsState() throws InterruptedException {
        start();
        connectAndRestore("callbackIAP(1, true)");

        // Bought on another device after the restore: the store answers already owned.
        Purchase owned = OwnedPurchases.own(NO_ADS_SKU, Purchase.PurchaseState.PURCHASED);
        // The item was owned only after the restore, so purchaseProducts starts a flow (4) that
        // ends with 10. That result makes the user premium and acknowledges the purchase.
        Engine.calls.clear();
        activity.getIABMgr().purchaseProducts(NO_ADS_SKU);
        await("callbackIAP(10, false)");
        assertEquals(Arrays.asList("callbackIAP(4, false)", "callbackIAP(10, false)"), Engine.callsTo("callbackIAP"));
        assertEquals(Android_IAB.STATE_PREMIUM_USER, Android_IAB.stateUserRemoveAds());
        assertTrue(owned.isAcknowledged());

        // A purchase that is not (or no longer) paid is revoked on restore.
        OwnedPurchases.clear();
        // A pending purchase is not paid, so the restore reports 3 then 14. Both the engine and
        // the saved value get -1.
        OwnedPurchases.own(NO_ADS_SKU, Purchase.PurchaseState.PENDING);
        Engine.calls.clear();
        activity.getIABMgr().restorePurchase(NO_ADS_SKU, true, false);
        Game.idle();
        assertEquals(Arrays.asList("callbackIAP(3, true)", "callbackIAP(14, true)"), Engine.callsTo("callbackIAP"));
        assertEquals(Arrays.asList("setPremiumUserInfo(-1)"), Engine.callsTo("setPremiumUserInfo"));
        assertEquals(-1, savedNoAds());
        assertFalse(Android_IAB.isUserRemoveAds());
    }

    @Test
    public void pricesOfListedItemsReachTheEngineAsNumberAndCurrency() throws InterruptedException {
        start();
        // Items are added right after the GDPR call, before the wait, and coins_100 is then priced
        // with type 0.
        activity.stateGDPRCallBack(8, 0);
        Android_IAB iab = activity.getIABMgr();
        assertTrue(iab.addListItemIAP("coins_100", Android_IAB.IAP_CONSUMABLE_ITEM));
        // A duplicate id answers false. An id the store does not sell is accepted here, but it
        // never reaches the engine and its price text is empty.
        assertFalse(iab.addListItemIAP("coins_100", Android_IAB.IAP_CONSUMABLE_ITEM));
        assertTrue(iab.addListItemIAP("not_sold", Android_IAB.IAP_CONSUMABLE_ITEM));
        await("callbackIAP(1, true)");

        assertTrue(Engine.received("addItemIAP(coins_100, 0.99 USD, 0, true)"));
        for (String call : Engine.callsTo("addItemIAP")) assertFalse(call, call.startsWith("addItemIAP(not_sold"));
        assertEquals("1.99 USD", iab.getPriceStringIAP(NO_ADS_SKU));
        assertEquals("0.99 USD", iab.getPriceStringIAP("coins_100"));
        assertEquals("", iab.getPriceStringIAP("not_sold"));
        // The number and currency are the two parts of the price text: 1.99 USD gives 1.99 and
        // USD.
        assertEquals("1.99", Android_IAB.getNumberIAP(NO_ADS_SKU));
        assertEquals("USD", Android_IAB.getCurrencyIAP());
    }

    @Test
    public void storePagesOpenAndRestoreWithNothingOwnedCanOpenThePremiumStore() throws InterruptedException {
        start();
        Android_IAB iab = activity.getIABMgr();
        iab.openStore();
        // openStore opens the store page of the running package, and openPremiumStore opens the
        // page for the id passed to it.
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        iab.openPremiumStore("com.example.other");
        Intent premium = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, premium.getAction());
        assertEquals("market://details?id=com.example.other", premium.getDataString());

        connectAndRestore("callbackIAP(1, true)");
        // Earlier store intents are cleared so that the next one read is the restore's.
        shadowOf(activity).clearNextStartedActivities();
        // With nothing owned and the last argument true, the restore opens the store page of
        // com.calvotor.afterburner.
        iab.restorePurchase(NO_ADS_SKU, true, true);
        Game.idle();
        assertEquals("market://details?id=com.calvotor.afterburner", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void subscriptionIsOfferedAPurchaseEndsUnpaidAndOneOwnedMakesASubscriber() throws InterruptedException {
        start();
        connectAndRestore("callbackIAP(1, true)");
        // The subscription is listed at 2.99 USD with type 3.
        assertTrue(Engine.calls.toString(), Engine.received("addItemIAP(" + SUBSCRIPTION_SKU + ", 2.99 USD, 3, true)"));

        Engine.calls.clear();
        activity.getIABMgr().purchaseProducts(SUBSCRIPTION_SKU);
        await("callbackIAP(2, false)");
        // An unpaid subscription purchase leaves the user in the free-ads state.
        assertEquals(Android_IAB.STATE_FREE_ADS_USER, Android_IAB.stateUserRemoveAds());

        // Subscribed on another device: the store answers already owned.
        OwnedPurchases.own(SUBSCRIPTION_SKU, Purchase.PurchaseState.PURCHASED);
        Engine.calls.clear();
        activity.getIABMgr().purchaseProducts(SUBSCRIPTION_SKU);
        await("callbackIAP(10, false)");
        // An owned subscription sends premium info 1 and gives the subscriber state.
        assertEquals(Arrays.asList("setPremiumUserInfo(1)"), Engine.callsTo("setPremiumUserInfo"));
        assertEquals(Android_IAB.STATE_SUBSCRIPTON_USER, Android_IAB.stateUserRemoveAds());
    }

    /** With a subscription product set, Play Pass gives the remove-ads item the premium state (0). */
    @Test
    public void playPassRestoresTheRemoveAdsItemAndTellsItsChange() throws InterruptedException {
        // Enabling Play Pass is reported to the engine. With the item owned, the restore calls the
        // change handler with -2 and 0 and stores 0 as the previous state.
        start();
        Android_IAB.setSupportGooglePlayPass();
        assertTrue(Engine.received("setSupportPlayPass()"));
        OwnedPurchases.own(NO_ADS_SKU, Purchase.PurchaseState.PURCHASED);
        connectAndRestore("callbackIAP(5, true)");

        assertEquals(Arrays.asList("infoPlayPassChangeHandler(-2, 0)"), Engine.callsTo("infoPlayPassChangeHandler"));
        assertEquals(Arrays.asList("setPremiumUserInfo(0)"), Engine.callsTo("setPremiumUserInfo"));
        assertEquals(0, UserValue.getValueDataInt(F2FAndroidJNI.PREVIOUS_SUBCRIBLE_STATE, -2));
        // Offline, the stored value still answers premium.
        setOffline();
        assertEquals(Android_IAB.STATE_PREMIUM_USER, Android_IAB.stateUserRemoveAds());

        // The same state again is no change.
        Engine.calls.clear();
        // The stored previous state now equals the new one, so the restore reports 5 but the
        // change handler is not called.
        activity.getIABMgr().restorePurchase(NO_ADS_SKU, true, false);
        Game.idle();
        assertTrue(Engine.received("callbackIAP(5, true)"));
        assertTrue(Engine.callsTo("infoPlayPassChangeHandler").isEmpty());
    }
}
