package com.calvotor.f2fextension.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calvotor.RESULT;
import com.calvotor.afterburnerclimax.AfterBurnerClimax;
import com.calvotor.afterburnerclimax.Game;
import com.calvotor.engine.Engine;
import com.calvotor.f2fextension.Android_Ads;
import com.calvotor.f2fextension.Android_BannerAds;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.Android_Utils;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/** The popup banner (Android_BannerAds.showBannerPopUp) with MoPub banners, as the engine drives it. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    private ActivityController<AfterBurnerClimax> game;
    private Android_BannerAds banner;

    @Before
    public void reset() {
        System.setProperty("ptxpromo.metadata.url", "http://127.0.0.1:9/info");
        Android_Utils.NO_ADS = false;
        Android_Ads.android_rewardvideo_provider = Android_Ads.MOPUB_RV_PROVIDER;
        MoPub.reset();
    }

    /** Starts the game and its ads as the engine does, then reaches the banner object. */
    private void start() {
        game = Game.start();
        Android_Ads ads = game.get().getAdsMgr();
        ads.init();
        Game.idle();
        banner = ReflectionHelpers.getField(ads, "mBannerAds");
        Engine.calls.clear();
    }

    private ViewGroup layout() {
        return ReflectionHelpers.getField(banner, "layoutBanner");
    }

    private MoPubView shown() {
        ViewGroup layout = layout();
        return layout.getChildCount() == 1 ? (MoPubView) layout.getChildAt(0) : null;
    }

    private PopupWindow window() {
        return ReflectionHelpers.getField(banner, "bannerWindow");
    }

    private static void waitRefresh() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Android_BannerAds.TIME_REFRESH));
    }

    private void setPremiumState(int state) {
        ReflectionHelpers.setField(game.get().getIABMgr(), "mStateUserPurchaseIABProduct", state);
    }

    @Test
    public void popupShowsALoadedBannerRefreshesPausesAndHides() {
        start();
        assertEquals(RESULT.S_OK, banner.showBannerPopUp(0));
        Game.idle();
        assertEquals(Arrays.asList("callbackBannerState(0, 0, 4)", "callbackBannerState(0, 0, 2)"),
                Engine.callsTo("callbackBannerState"));
        assertTrue(window().isShowing());
        assertSame(layout(), window().getContentView());
        MoPubView first = shown();
        assertEquals("phone-banner-320x50-unit", first.getAdUnitId());
        assertEquals(Android_BannerAds.STATE_BANNER_SHOW, banner.getState());
        first.performClick();
        assertTrue(Engine.received("callbackBannerState(0, 0, 3)"));

        // the refresh puts the other cached banner in
        waitRefresh();
        MoPubView second = shown();
        assertNotNull(second);
        assertNotSame(first, second);

        // a second show takes the popup with a new banner layout; it needs a second hide
        assertEquals(RESULT.S_OK, banner.showBannerPopUp(0));
        Game.idle();
        assertSame(layout(), window().getContentView());
        assertSame(first, shown());

        // paused with the game: hidden and not refreshed; back on resume
        game.pause();
        assertEquals(View.GONE, layout().getVisibility());
        waitRefresh();
        assertSame(first, shown());
        game.resume();
        assertEquals(View.VISIBLE, layout().getVisibility());
        waitRefresh();
        assertSame(second, shown());

        // once every show is hidden, the next refresh takes the banner down
        banner.hideBanner();
        waitRefresh();
        assertTrue(window().isShowing());
        banner.hideBanner();
        waitRefresh();
        assertTrue(Engine.received("callbackBannerState(0, 0, 5)"));
        assertFalse(window().isShowing());
        assertEquals(Android_BannerAds.STATE_BANNER_HIDDEN, banner.getState());

        // a hide and then a pause before the refresh: the banner still goes after the resume
        assertEquals(RESULT.S_OK, banner.showBannerPopUp(0));
        Game.idle();
        Engine.calls.clear();
        banner.hideBanner();
        game.pause();
        waitRefresh();
        game.resume();
        waitRefresh();
        assertTrue(Engine.received("callbackBannerState(0, 0, 5)"));
        assertFalse(window().isShowing());
    }

    @Test
    public void noBannerForPremiumSubscriptionNoAdsOrAMissingUnit() {
        start();
        setPremiumState(Android_IAB.STATE_PREMIUM_USER);
        assertEquals(RESULT.S_NOT_EXIST, banner.showBannerPopUp(0));
        setPremiumState(Android_IAB.STATE_SUBSCRIPTON_USER);
        assertEquals(RESULT.S_NOT_EXIST, banner.showBannerPopUp(0));
        setPremiumState(Android_IAB.STATE_FREE_ADS_USER);
        // banner type 1 is the PopJam size here, which has no ad unit
        Engine.bannerInfo.put(1, new int[] {Android_BannerAds.BANNER_VIEWTYPE_POPJAM, 0, 0, 320, 50, 1, 0x51});
        assertEquals(RESULT.S_NOT_EXIST, banner.showBannerPopUp(1));
        Android_Utils.NO_ADS = true;
        try {
            assertEquals(RESULT.S_NOT_EXIST, banner.showBannerPopUp(0));
        } finally {
            Android_Utils.NO_ADS = false;
        }
        Game.idle();
        assertTrue(Engine.callsTo("callbackBannerState").isEmpty());
        assertFalse(window().isShowing());

        // before the ads start there is no banner to cache
        assertEquals(RESULT.S_FAILED, new Android_Mopub_Ads().cacheBannerAds(true));
        assertTrue(Engine.received("callbackBannerState(-1, 0, -1)"));
    }

    @Test
    public void underAgeGetsTheCoppaBannerAndAShowWhilePausedStaysHidden() {
        start();
        assertEquals(RESULT.S_OK, banner.showBannerPopUp(0));
        Game.idle();
        // the age gate answers under age after a banner of the adult unit showed: shown again, it goes for a COPPA one
        Engine.enoughAge = false;
        banner.onPause(false);
        assertEquals(RESULT.S_OK, banner.showBannerPopUp(0));
        Game.idle();
        assertEquals("phone-banner-320x50-coppa-unit", shown().getAdUnitId());
        assertEquals(View.GONE, layout().getVisibility());
        banner.onResume();
        assertEquals(View.VISIBLE, layout().getVisibility());
    }
}
