/*
 * Drives the AppsFlyer tracker through Android_Tracking_Interface and checks what reaches the
 * AppsFlyerLib instance and the Crashlytics kit. init passes the dev key and the device-tracking
 * flag, and track sends events only while tracking is not stopped. The single test resets
 * AppsFlyerLib before the tracker is created, so the sent list holds only this run's events.
 */
package com.calvotor.f2fextension.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.calvotor.afterburnerclimax.AfterBurnerClimax;
import com.calvotor.afterburnerclimax.Game;
import com.calvotor.engine.Engine;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** The AppsFlyer tracker through Android_Tracking_Interface. */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    @Test
    public void appsflyerTrackerInitsTracksAndLogsExceptions() {
        AfterBurnerClimax activity = Game.start().get();
        AppsFlyerLib.reset();
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        Android_Tracking_Interface tracker = Android_Tracking_Appsflyer.create();
        tracker.onCreate(activity, activity.getApplication());

        tracker.init("dev-key");
        assertEquals("dev-key", af.devKey);
        assertFalse(af.deviceTrackingDisabled);
        // Tracked before startTrack and still sent, right after the launch entry.
        tracker.track("level_complete", new HashMap<>(Collections.singletonMap("score", (Object) 5)));
        tracker.startTrack();
        tracker.track("level_start", new HashMap<>());
        // stopTrack(1) stops sending, so while_stopped never appears; stopTrack(0) resumes
        // sending, and a null map is sent as {}.
        tracker.stopTrack(1);
        tracker.track("while_stopped", null);
        tracker.stopTrack(0);
        tracker.track("resumed", null);
        assertEquals(Arrays.asList("launch", "level_complete {score=5}", "level_start {}", "resumed {}"), af.sent);

        String id = tracker.getDeviceTrackingID();
        assertFalse(id.isEmpty());
        assertEquals(id, af.getAppsFlyerUID(activity));
        assertEquals("af_revenue", tracker.getStringTrack(Android_Tracking_Interface.REVENUE));
        assertEquals("af_currency", tracker.getStringTrack(Android_Tracking_Interface.CURRENCY));
        // Any name other than REVENUE or CURRENCY maps to an empty string.
        assertEquals("", tracker.getStringTrack("other"));

        Exception crash = new RuntimeException("crash");
        tracker.logException(crash);
        List<Throwable> logged = Fabric.getKit(Crashlytics.class).logged;
        assertSame(crash, logged.get(logged.size() - 1));

        // Under age the device is not tracked.
        Engine.enoughAge = false;
        // init reads Engine.enoughAge on each call, so a second init under age turns device
        // tracking off.
        tracker.init("dev-key");
        assertTrue(af.deviceTrackingDisabled);
    }
}
