/*
 * Checks what starting the main activity hands the engine and the mojito helpers, and how the
 * lifecycle is reported and torn down. Game.start resets the engine's record of calls first, so
 * each test reads only its own calls. The destroy test goes through Game.destroy, which traps the
 * System.exit that onDestroy makes.
 */
package com.calvotor.afterburnerclimax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;

import com.belsavio.mojito.device_helper;
import com.belsavio.mojito.dialog_message_box;
import com.belsavio.mojito.input_virtual_keyboard;
import com.belsavio.mojito.persistent_physical_system_android;
import com.calvotor.engine.Engine;
import com.calvotor.f2fextension.Android_Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The start and the lifecycle the engine is told about. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    @Test
    public void startHandsTheEngineItsObjectsAndReportsEveryState() {
        // Statics outlive a single test in one JVM, so this flag is set back to false before the
        // start.
        ReflectionHelpers.setStaticField(Android_Utils.class, "mIsGetScreenSize", false);
        ActivityController<AfterBurnerClimax> game = Game.start();
        AfterBurnerClimax activity = game.get();

        assertSame(activity, device_helper.Instance);
        assertSame(activity, dialog_message_box.Instance);
        assertSame(activity, input_virtual_keyboard.Instance);
        assertSame(activity, persistent_physical_system_android.Instance);

        assertSame(activity, Engine.javaObj);
        // The Java object must be registered before the native context is set. The order is
        // checked by position in the recorded call list.
        assertTrue(Engine.calls.indexOf("SetJavaObj(" + AfterBurnerClimax.class.getName() + ")")
                < Engine.calls.indexOf("nativeSetContext(" + AfterBurnerClimax.class.getName() + ")"));
        assertEquals(activity.getApplicationInfo().sourceDir, Engine.apkPath);
        assertTrue(Engine.screenWidth > 0 && Engine.screenHeight > 0);
        // scaleWidth must carry the display density exactly, with zero tolerance.
        assertEquals(activity.getResources().getDisplayMetrics().density, Engine.scaleWidth, 0f);

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The layout wrapper must be the first child of the content view.
        assertSame(activity.getLayoutWrapper(), content.getChildAt(0));
        int immersive = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Only the hide-navigation and fullscreen bits are compared, because other visibility
        // flags may be set.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
                immersive & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN));

        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // A wake lock is held while the activity is resumed, released on pause and taken again on
        // resume.
        assertTrue(wakeLock.isHeld());
        game.pause();
        assertFalse(wakeLock.isHeld());
        game.stop();
        // These are the states reported from create through stop, in call order.
        assertEquals(Arrays.asList(0, 2, 3, 4, 1, 5), Engine.appStates);
        game.start().resume();
        assertTrue(wakeLock.isHeld());
    }

    @Test
    public void destroyEndsBillingAndAdsThenExits() {
        ActivityController<AfterBurnerClimax> game = Game.start();
        AfterBurnerClimax activity = game.get();
        // Billing is set up by hand and marked as connected, then the looper is idled so that init
        // completes before destroy.
        activity.getIABMgr().onInit(activity, null);
        activity.onGooglePlayConnected(true);
        Game.idle();
        assertTrue((Boolean) ReflectionHelpers.getField(activity.getIABMgr(), "mIsInitIAPServiceComplete"));

        // destroy returns true only when onDestroy reached System.exit. By then the billing client
        // is released and the engine has received the state 4 callback.
        assertTrue(Game.destroy(game));
        assertNull(ReflectionHelpers.getField(activity.getIABMgr(), "mBillingClientService"));
        assertTrue(Engine.received("callBackSegaState(4)"));
    }
}
