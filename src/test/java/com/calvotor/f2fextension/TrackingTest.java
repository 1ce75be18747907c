/*
 * Robolectric tests for analytics, sent through Android_Tracking and Android_BehaviorTracking to
 * an AppsFlyerLib test double that records the dev key, started flag, listener and each event as
 * "name {params}". Tracking must start only after the engine reports GDPR consent, then send
 * launch, session, ad and custom events until it is stopped. A session length is sent on stop only
 * for a started session of at least one whole second. Because the tracking flags, the double and
 * the session timer are statics that outlive a test, @Before resets all of them.
 */
package com.calvotor.f2fextension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.calvotor.afterburnerclimax.AfterBurnerClimax;
import com.calvotor.afterburnerclimax.Game;
import com.calvotor.engine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** Analytics through Android_Tracking and Android_BehaviorTracking. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Before
    public void freshTracking() {
        AppsFlyerLib.reset();
        // Private static flags are reset by reflection so each test sees tracking and analytics as
        // not yet started.
        ReflectionHelpers.setStaticField(Android_Tracking.class, "is_start_tracking", false);
        ReflectionHelpers.setStaticField(Android_Tracking.class, "have_init_analytics", false);
        Android_Utils.NO_TRACKING = false;
        // Ends any SESSION_LENGTH run left over from an earlier test.
        Android_Utils.stopTimer(Android_Utils.TimerName.SESSION_LENGTH);
    }

    /** The session timer reads the wall clock, which Robolectric does not fake. */
    private static void sessionStartedMsAgo(long ms) {
        // Writes straight into the private timer map, setting the session start to ms before now;
        // for example, 3000 makes the next stop report num_sec=3.
        Map<Android_Utils.TimerName, Long> timers = ReflectionHelpers.getStaticField(Android_Utils.class, "mTimerList");
        timers.put(Android_Utils.TimerName.SESSION_LENGTH, System.currentTimeMillis() - ms);
    }

    /**
     * Returns the first recorded event whose text begins with the prefix, in send order, or null
     * if there is none.
     */
    private static String sentStartingWith(String prefix) {
        for (String s : AppsFlyerLib.getInstance().sent) if (s.startsWith(prefix)) return s;
        return null;
    }

    @Test
    public void startsOnlyAfterConsentThenSendsEventsUntilStopped() {
        Engine.reset();
        Engine.userConsentGDPR = false;
        // The activity is built directly, with consent off, so nothing may reach the tracker yet.
        ActivityController<AfterBurnerClimax> game = Robolectric.buildActivity(AfterBurnerClimax.class).setup();
        Game.idle();
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        assertNull(af.devKey);
        assertFalse(af.started);
        assertTrue(af.sent.isEmpty());

        // The engine reports consent and asks again.
        Engine.userConsentGDPR = true;
        // Called twice, yet "launch" is sent only once, and it is the first event.
        Android_Tracking.trackAppLaunch();
        Android_Tracking.trackAppLaunch();
        assertEquals("appsflyer-dev-key", af.devKey);
        assertNotNull(af.listener);
        List<String> sent = af.sent;
        assertEquals("launch", sent.get(0));
        assertEquals(1, sent.stream().filter("launch"::equals).count());
        String launchTime = sentStartingWith("app_launch_time ");
        assertTrue(launchTime, launchTime.matches("app_launch_time \\{timestamp=\\d+}"));
        assertNotNull(sentStartingWith("session_start "));

        // The device id is non-empty, stable across calls, and sent as ses_id in ad events.
        String id = Android_Tracking.getDeviceID();
        assertFalse(id.isEmpty());
        assertEquals(id, Android_Tracking.getDeviceID());
        Android_Tracking.trackAdRequest(Android_Tracking.EAdType.banner_ads);
        String request = sentStartingWith("ad_request ");
        assertTrue(request, request.contains("ad_type=banner_ads") && request.contains("ses_id=" + id));
        Android_Tracking.trackAdClick(Android_Tracking.EAdType.interstitial);
        assertNotNull(sentStartingWith("ad_interstitial_clicked "));
        Android_Tracking.trackEvent("level_start", "level", "3");
        assertNotNull(sentStartingWith("level_start {level=3}"));
        // JSON numbers arrive as doubles, so 12 becomes 12.0.
        Android_Tracking.trackEventJSON("score", "{\"points\":12}");
        assertNotNull(sentStartingWith("score {points=12.0}"));
        // Behavior tracking reaches the same tracker instance.
        Android_BehaviorTracking.getInstance().trackEvent("af_purchase", "{\"sku\":\"remove_ads\"}");
        assertNotNull(sentStartingWith("af_purchase {sku=remove_ads}"));

        sessionStartedMsAgo(3000);
        // Pausing and stopping the activity ends the session and sends its length.
        game.pause().stop();
        String length = sentStartingWith("session_length ");
        assertTrue(length, length.contains("num_sec=3"));

        // stopTracking(1) drops events; stopTracking(0) lets them through again.
        Android_Tracking.stopTracking(1);
        Android_Tracking.trackEvent("while_stopped");
        Android_Tracking.stopTracking(0);
        Android_Tracking.trackEvent("after_restart");
        assertNull(sentStartingWith("while_stopped"));
        assertNotNull(sentStartingWith("after_restart"));
    }

    @Test
    public void sessionLengthNeedsAStartAndAWholeSecond() {
        ActivityController<AfterBurnerClimax> game = Game.start();
        List<String> sent = AppsFlyerLib.getInstance().sent;
        assertTrue(sent.contains("launch"));

        // A session stopped at 0 ms sends no length.
        sessionStartedMsAgo(0);
        game.pause().stop();
        assertNull(sentStartingWith("session_length"));

        game.restart();
        // After the restart, a session started 1000 ms ago reports 1 second.
        sessionStartedMsAgo(1000);
        game.stop();
        assertTrue(sentStartingWith("session_length ").contains("num_sec=1"));

        sent.clear();
        // The session has already ended with the stop, so ending it again sends nothing.
        Android_Tracking.trackSessionEnd();
        assertTrue(sent.isEmpty());
    }
}
