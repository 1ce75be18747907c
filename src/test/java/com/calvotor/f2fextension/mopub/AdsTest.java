/*
 * Checks how the game's ads manager starts its MoPub interstitials, reward video and banner, and
 * which ad units, child-directed tags and consent flags reach the mediated networks for each age
 * and country answer from the engine. Before every test, reset points the promo metadata request
 * at a closed port, clears NO_ADS, selects the MoPub reward provider and clears what MoPub
 * recorded. The start helper then launches the game and sets Engine.enoughAge and
 * Engine.countryType before init reads them. It then idles the main looper so that the engine
 * callbacks land in Engine.calls, which the assertions search as exact strings.
 */
package com.calvotor.f2fextension.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.calvotor.afterburnerclimax.AfterBurnerClimax;
import com.calvotor.afterburnerclimax.Game;
import com.calvotor.engine.Engine;
import com.calvotor.f2fextension.Android_Ads;
import com.calvotor.f2fextension.Android_BannerAds;
import com.calvotor.f2fextension.Android_Utils;
import com.ironsource.mediationsdk.IronSource;
import com.millennialmedia.MMSDK;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.mobileads.GooglePlayServicesRewardedVideo;
import com.mopub.mobileads.InMobiGDPR;
import com.verizon.ads.VASAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/** Ads start-up through Android_Mopub_Ads, as the engine drives it, against the MoPub stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Controller of the game activity, kept so that a test can later destroy it through
     * Game.destroy.
     */
    private ActivityController<AfterBurnerClimax> game;
    /**
     * The game's ads manager, taken from the activity after start; the tests call its consent,
     * child-tag and ad-unit methods directly.
     */
    private Android_Ads ads;

    @Before
    public void reset() {
        // The grid that init makes asks the promo server: a closed loopback port here.
        System.setProperty("ptxpromo.metadata.url", "http://127.0.0.1:9/info");
        // These are static values that outlive a single test, so each test starts with ads allowed
        // and the MoPub reward provider chosen.
        Android_Utils.NO_ADS = false;
        Android_Ads.android_rewardvideo_provider = Android_Ads.MOPUB_RV_PROVIDER;
        // Clears the configuration and consent that MoPub recorded in an earlier test, so
        // noAdsStartsNothing can assert that no configuration was made.
        MoPub.reset();
    }

    /** Starts the game and, as the engine does, the ads; the age and country are the engine's answers. */
    private void start(boolean enoughAge, int country) {
        game = Game.start();
        // The age and country are set after the game starts but before init, because init reads
        // them to choose units and tags.
        Engine.enoughAge = enoughAge;
        Engine.countryType = country;
        ads = game.get().getAdsMgr();
        ads.init();
        // Lets the queued start-up work run, so its engine callbacks are recorded before any
        // assertion.
        Game.idle();
    }

    /**
     * Reads the Google extras from the first mediation setting of the recorded configuration; the
     * cast only holds if init puts the Google rewarded-video settings first.
     */
    private static Bundle googleExtras() {
        SdkConfiguration config = MoPub.getConfiguration();
        return ((GooglePlayServicesRewardedVideo.GooglePlayServicesMediationSettings) config.getMediationSettings().get(0)).getExtras();
    }

    @Test
    public void startUpLoadsEverythingConsentReachesTheNetworksAndDestroyEnds() {
        // An adult with country type 0 gets the adult unit, no npa key and both child tags false.
        start(true, 0);

        assertEquals("phone-interstitial-unit", MoPub.getConfiguration().getAdUnitId());
        Bundle extras = googleExtras();
        assertFalse(extras.containsKey("npa"));
        assertFalse(extras.getBoolean("tagForChildDirectedTreatment"));
        assertFalse(extras.getBoolean("tagForUnderAgeOfConsent"));
        assertEquals("YOUR_APPLOVIN_SDK_KEY", MoPub.getConfiguration().getMediatedNetworkConfigurations()
                .get("com.mopub.mobileads.AppLovinAdapterConfiguration").get("sdk_key"));
        assertEquals(Boolean.FALSE, VASAds.isCoppa());
        // the four interstitial slots, the reward video and the banner manager load, then state 3
        for (int slot = 0; slot < Android_Ads.NUMBER_INTERS; slot++)
            assertTrue(Engine.calls.toString(), Engine.received("callbackInterstitialAds(" + slot + ", 0)"));
        // Matched as an exact string, so the formatting must agree too, down to the 0.0 and the
        // empty last argument.
        assertTrue(Engine.received("rewardedVideoAdsCallBack(1, 0.0, )"));
        assertTrue(Engine.received("callbackBannerState(-1, 0, 0)"));
        assertTrue(Engine.received("callBackSegaState(3)"));
        // State 4 must not appear yet; it only comes with destroy, which is checked at the end.
        assertFalse(Engine.received("callBackSegaState(4)"));
        assertFalse(ads.isInterstitialDisplay());
        // isInterstitialDisplay follows the engine flag rather than any shown ad, so setting
        // Engine.interstitialDisplay flips it.
        Engine.interstitialDisplay = true;
        assertTrue(ads.isInterstitialDisplay());

        // One grant reaches all four consumers at once: MoPub's consent, MMSDK's flag, the VASAds
        // iab value "1" and InMobiGDPR.
        assertTrue(ads.grantConsent());
        assertEquals(Boolean.TRUE, MoPub.getPersonalInformationManager().getConsent());
        assertEquals(Boolean.TRUE, MMSDK.isConsentRequired());
        assertEquals("1", VASAds.getConsentData().get("iab"));
        assertEquals(Boolean.TRUE, InMobiGDPR.getConsent());
        // Withdrawing turns the same four off, and the iab value becomes "0".
        ads.withdrawConsent();
        assertEquals(Boolean.FALSE, MoPub.getPersonalInformationManager().getConsent());
        assertEquals(Boolean.FALSE, MMSDK.isConsentRequired());
        assertEquals("0", VASAds.getConsentData().get("iab"));
        assertEquals(Boolean.FALSE, InMobiGDPR.getConsent());
        ads.setGDPRApplicable(true);
        assertEquals(Boolean.TRUE, MoPub.getPersonalInformationManager().gdprApplies());
        assertEquals(Boolean.TRUE, InMobiGDPR.getGDPRApplicable());

        // Destroying the activity ends the ads; once the looper is idled, state 4 is finally
        // reported.
        assertTrue(Game.destroy(game));
        Game.idle();
        assertTrue(Engine.received("callBackSegaState(4)"));
    }

    @Test
    public void underAgeGetsTheCoppaUnitChildTagsAndNpaByCountry() {
        // Under age with country type 3 gives the COPPA unit, npa "1" and the child-directed tag,
        // while tagForUnderAgeOfConsent stays false.
        start(false, 3);

        assertEquals("phone-interstitial-coppa-unit", MoPub.getConfiguration().getAdUnitId());
        Bundle extras = googleExtras();
        assertEquals("1", extras.getString("npa"));
        assertTrue(extras.getBoolean("tagForChildDirectedTreatment"));
        assertFalse(extras.getBoolean("tagForUnderAgeOfConsent"));
        assertEquals("YOUR_APPLOVIN_SDK_KEY_UNDERAGE", MoPub.getConfiguration().getMediatedNetworkConfigurations()
                .get("com.mopub.mobileads.AppLovinAdapterConfiguration").get("sdk_key"));
        assertEquals(Boolean.TRUE, VASAds.isCoppa());

        // setChildTag: a kept map is rewritten, a null one replaced
        Map<String, Object> tags = new HashMap<>();
        // The under-age tag starts true so the test can see setChildTag rewrite the same map for
        // country 3: under age false, child-directed true.
        tags.put("tagForUnderAgeOfConsent", true);
        assertEquals(true, ads.setChildTag(tags).get("tagForChildDirectedTreatment"));
        assertEquals(false, tags.get("tagForUnderAgeOfConsent"));
        // With country type 1 the under-age tag is set instead, and a null map gets a new map in
        // return.
        Engine.countryType = 1;
        assertEquals(true, ads.setChildTag(null).get("tagForUnderAgeOfConsent"));
        // Once the user is an adult, both tags are written false into the kept map.
        Engine.enoughAge = true;
        Map<String, Object> adult = ads.setChildTag(tags);
        assertEquals(false, adult.get("tagForChildDirectedTreatment"));
        assertEquals(false, adult.get("tagForUnderAgeOfConsent"));
    }

    @Test
    public void adUnitBySlotDeviceAndAge() {
        start(true, 0);
        // Slots 0 to 3 select the prestitial, interstitial, resume and cross-promotion units; the
        // tablet flag swaps in the tablet interstitial.
        assertEquals("phone-prestitial-unit", ads.getAdsId(0, false));
        assertEquals("phone-interstitial-unit", ads.getAdsId(1, false));
        assertEquals("phone-resume-interstitial-unit", ads.getAdsId(2, false));
        assertEquals("phone-xpromote-interstitial-unit", ads.getAdsId(3, false));
        assertEquals("tablet-interstitial-unit", ads.getAdsId(1, true));
        // Slot 7 is outside 0 to 3 and falls back to the phone prestitial unit, even on a tablet.
        assertEquals("phone-prestitial-unit", ads.getAdsId(7, true));
        Engine.enoughAge = false;
        // Under age, each slot from 0 to 3 takes its COPPA unit.
        assertEquals("phone-prestitial-coppa-unit", ads.getAdsId(0, false));
        assertEquals("phone-resume-interstitial-coppa-unit", ads.getAdsId(2, false));
        assertEquals("phone-xpromote-interstitial-coppa-unit", ads.getAdsId(3, false));
        assertEquals("tablet-interstitial-coppa-unit", ads.getAdsId(1, true));
        // A negative slot also falls back to the adult phone prestitial unit, even under age.
        assertEquals("phone-prestitial-unit", ads.getAdsId(-1, false));
    }

    @Test
    public void ironSourceProviderGetsTheKeptConsent() {
        game = Game.start();
        ads = game.get().getAdsMgr();
        // The provider is chosen before init, which creates the reward video for it, so the start
        // helper is not used here.
        ads.setRewardProvider(Android_Ads.IRONSOURCE_RV_PROVIDER);
        // consent given before the reward video exists is kept, then handed over at its start
        ads.grantConsent();
        ads.init();
        Game.idle();
        // Consent given before init reached IronSource when the reward video started.
        assertEquals(Boolean.TRUE, IronSource.getConsent());
        assertTrue(Engine.received("rewardedVideoAdsCallBack(1, 0.0, )"));
        ads.withdrawConsent();
        assertEquals(Boolean.FALSE, IronSource.getConsent());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletLoadsItsOwnUnits() {
        // The sw600dp qualifier makes the device a tablet, so the configuration carries the tablet
        // interstitial unit.
        start(true, 0);
        assertEquals("tablet-interstitial-unit", MoPub.getConfiguration().getAdUnitId());
        for (int slot = 0; slot < Android_Ads.NUMBER_INTERS; slot++)
            assertTrue(Engine.calls.toString(), Engine.received("callbackInterstitialAds(" + slot + ", 0)"));
        assertTrue(Engine.received("rewardedVideoAdsCallBack(1, 0.0, )"));
        // both banner sizes
        Android_BannerAds banner = ReflectionHelpers.getField(ads, "mBannerAds");
        // Gives banner type 1 the 300x250 view type in the engine's banner table before its popup
        // is shown.
        Engine.bannerInfo.put(1, new int[] {Android_BannerAds.BANNER_VIEWTYPE_300X250, 0, 0, 300, 250, 1, 0x51});
        banner.showBannerPopUp(0);
        Game.idle();
        banner.showBannerPopUp(1);
        Game.idle();
        // The first two numbers follow the banner type: 0, 0 for type 0 and 1, 1 for type 1.
        assertTrue(Engine.received("callbackBannerState(0, 0, 2)"));
        assertTrue(Engine.received("callbackBannerState(1, 1, 2)"));
    }

    @Test
    public void noAdsStartsNothing() {
        // Set before start so that init sees it, and restored in finally so a failed assertion
        // cannot leave later tests without ads.
        Android_Utils.NO_ADS = true;
        try {
            start(true, 0);
            // With ads off, init configures no MoPub SDK and never reports state 3.
            assertNull(MoPub.getConfiguration());
            assertFalse(Engine.received("callBackSegaState(3)"));
        } finally {
            Android_Utils.NO_ADS = false;
        }
    }
}
