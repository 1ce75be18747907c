/*
 * Robolectric tests for the shared platform helpers the engine calls: values saved through
 * UserValue, network status polled and reported to the engine, dialogs whose buttons call back
 * into the engine, and the utility calls in Android_Utils (toasts, URLs, locale, dp conversion,
 * screen size, timers, gravity, display cutout, banner permission). Each test starts the main
 * activity with Game.start() and reads engine calls from the Engine test double. Tests change
 * process-wide state (the default Locale and Android_Utils.NO_ADS), which the @After method puts
 * back. The network test ends online so the next start finds the status as a start normally does.
 */
package com.calvotor.f2fextension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyEvent;

import com.calvotor.afterburnerclimax.AfterBurnerClimax;
import com.calvotor.afterburnerclimax.Game;
import com.calvotor.engine.Engine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/** Saved values, network status to the engine, and the engine utilities. */
@RunWith(RobolectricTestRunner.class)
public class PlatformUtilsTest {

    /**
     * Captured when the instance is built, and JUnit builds one instance per test, so each test
     * holds the locale from before its own changes.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        // Both values are static and live across tests in the process, so they are put back after
        // every test.
        Locale.setDefault(locale);
        Android_Utils.NO_ADS = false;
    }

    private static void idleFor(long millis) {
        // Advances the main looper's fake clock and runs every delayed task that falls due within
        // that span, such as the network polling timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void savedValuesComeBackAfterRestart() {
        Game.start();
        // Values saved under the first activity; the second Game.start below stands in for a
        // restart.
        UserValue.saveValueInt("i", 7);
        UserValue.saveValueFloat("f", 1.5f);
        // 1L << 40 is beyond int range, so reading it back proves the long is kept whole.
        UserValue.saveValueLong("l", 1L << 40);
        UserValue.saveValueBool("b", true);
        UserValue.saveValueString("s", "text");

        AfterBurnerClimax again = Game.start().get();
        // UserValue.context follows the newest activity.
        assertEquals(again, UserValue.context);
        assertEquals(7, UserValue.getValueDataInt("i", 0));
        assertEquals(1.5f, UserValue.getValueDataFloat("f", 0f), 0f);
        assertEquals(1L << 40, UserValue.getValueDataLong("l", 0L));
        assertTrue(UserValue.getValueDataBool("b", false));
        assertEquals("text", UserValue.getValueDataString("s", ""));
        // A key never saved gives back the caller's default.
        assertEquals(-3, UserValue.getValueDataInt("absent", -3));
        // the file Android_IAB reads the premium state from offline
        assertEquals(7, again.getSharedPreferences("MyPreferences", 0).getInt("i", 0));
    }

    @Test
    public void networkChangesReachTheEngineThroughThePollingTimer() {
        AfterBurnerClimax activity = Game.start().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);

        // With no active network, one poll sets the state to "not available"; the calls made up to
        // then are cleared so only later changes count.
        shadowOf(cm).setActiveNetworkInfo(null);
        idleFor(3000);
        assertEquals(Android_NetworkStatus.INTERNET_NOT_AVAILABLE, Android_Utils.getInternetState());
        Engine.calls.clear();

        // Wi-Fi is seen as INTERNET_WIFI and mobile data as INTERNET_WWAN after a poll each.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        idleFor(3000);
        assertEquals(Android_NetworkStatus.INTERNET_WIFI, Android_NetworkStatus.checkNetwork());
        shadowOf(cm).setActiveNetworkInfo(mobile);
        idleFor(3000);
        assertEquals(Android_NetworkStatus.INTERNET_WWAN, Android_NetworkStatus.checkNetwork());
        // Going online reports 5 once; switching from Wi-Fi to mobile while still online reports
        // nothing more.
        assertEquals(Collections.singletonList("callBackSegaState(5)"), Engine.callsTo("callBackSegaState"));

        // past the 10 s countdown: the timer has re-armed itself and still polls
        idleFor(8000);
        // Losing the network after the timer has re-armed reports 6.
        shadowOf(cm).setActiveNetworkInfo(null);
        idleFor(3000);
        assertFalse(Android_NetworkStatus.haveNetworkConnection());
        assertEquals(Arrays.asList("callBackSegaState(5)", "callBackSegaState(6)"), Engine.callsTo("callBackSegaState"));
        shadowOf(cm).setActiveNetworkInfo(wifi); // leave the shared status online, as a start finds it
        // Gives the timer a poll so the online state takes effect before the test ends.
        idleFor(3000);
    }

    @Test
    public void dialogsReportOkCancelAndBackToTheEngine() {
        Game.start();

        // Shows a two-button dialog; the title given is the one displayed.
        Android_Utils.onShowDialog("Title", "Text", "OK", "Cancel");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Game.idle runs the pending main-thread work before the engine calls are read.
        Game.idle();
        assertEquals(Collections.singletonList("callFuncBtnOK()"), Engine.callsTo("callFuncBtnOK"));

        Android_Utils.onShowDialog("Title", "Text", "OK", "Cancel");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Game.idle();
        // The negative button reports one Cancel.
        assertEquals(1, Engine.callsTo("callFuncBtnCancel").size());

        // back on two buttons is Cancel, on one button it is OK
        Android_Utils.onShowDialog("Title", "Text", "OK", "Cancel");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A back key on the two-button dialog closes it and brings the Cancel count to 2.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertEquals(2, Engine.callsTo("callFuncBtnCancel").size());

        // An empty cancel label gives a one-button dialog; back then closes it and brings the OK
        // count to 2.
        Android_Utils.onShowDialog("Title", "Text", "OK", "");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertEquals(2, Engine.callsTo("callFuncBtnOK").size());

        // a new dialog replaces the one showing
        Android_Utils.onShowDialog("A", "a", "OK", "");
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Showing B closes A, and the Cancel count stays at 2, so a replaced dialog reports no
        // Cancel.
        Android_Utils.onShowDialog("B", "b", "OK", "");
        assertFalse(first.isShowing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(2, Engine.callsTo("callFuncBtnCancel").size());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void engineUtilities() throws Exception {
        // The xxhdpi qualifier gives density 3.0 and 480 dpi, which the dp and screen-size checks
        // rely on.
        AfterBurnerClimax activity = Game.start().get();

        Android_Utils.onShowToast("Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        Android_Utils.onShowBackKeyDisable();
        // The back-key-disabled toast shows "#" followed by that string constant.
        assertEquals("#" + F2FAndroidJNI.STRING_BACKKEY_DISABLE, ShadowToast.getTextOfLatestToast());

        // showURL starts an ACTION_VIEW intent from the activity, carrying the parsed URI.
        Android_Utils.showURL("https://example.com/page");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/page"), view.getData());

        // Region and language come from the default locale: Canadian French gives "CA" and "fr".
        Locale.setDefault(Locale.CANADA_FRENCH);
        assertEquals("CA", Android_Utils.getRegionCode());
        assertEquals("fr", Android_Utils.getLanguageCode());

        // 480 dpi: 3 px a dp, truncated
        assertEquals(30, Android_Utils.convertDpToPixel(10f));
        // 10.5 dp times 3 is 31.5, truncated to 31.
        assertEquals(31, Android_Utils.convertDpToPixel(10.5f));
        // The reverse divides by 3: 30 px is 10 dp.
        assertEquals(10f, Android_Utils.convertPixelsToDp(30f), 0.001f);

        // the size goes to the engine once a process (measured afresh here); asking again sends nothing
        Field measured = Android_Utils.class.getDeclaredField("mIsGetScreenSize");
        measured.setAccessible(true);
        measured.setBoolean(null, false);
        Engine.calls.clear();
        DisplayMetrics real = new DisplayMetrics();
        // The expected size is the display's real metrics, which include the system bars.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        assertEquals(new Point(real.widthPixels, real.heightPixels), Android_Utils.getScreenSize());
        // The second call gives the same point and sends nothing, which is why setScreenSize
        // appears only once.
        assertEquals(new Point(real.widthPixels, real.heightPixels), Android_Utils.getScreenSize());
        assertEquals(Collections.singletonList("setScreenSize(" + real.widthPixels + ", " + real.heightPixels + ")"),
                Engine.callsTo("setScreenSize"));
        // Density 3.0 and 480 dpi go to the engine as well.
        assertTrue(Engine.received("setScreenScaleDesity(3.0, 480.0)"));

        // Clears any PAUSE_DURATION run left over from the activity start, so the next start
        // begins a new run.
        Android_Utils.stopTimer(Android_Utils.TimerName.PAUSE_DURATION);
        // (wall clock) starting a running timer again keeps its first start
        Android_Utils.startTimer(Android_Utils.TimerName.PAUSE_DURATION);
        Thread.sleep(600);
        Android_Utils.startTimer(Android_Utils.TimerName.PAUSE_DURATION);
        Thread.sleep(600);
        // The two sleeps total 1200 ms; had the second start reset the timer, only about 600 ms
        // would count and the result would be 0 s instead of at least 1.
        assertTrue(Android_Utils.stopTimer(Android_Utils.TimerName.PAUSE_DURATION) >= 1);
        // Stopping a timer that is not running returns 0.
        assertEquals(0, Android_Utils.stopTimer(Android_Utils.TimerName.PAUSE_DURATION));

        // Engine codes map to Gravity values; a code outside the mapping, such as 27, gives 0.
        assertEquals(Gravity.NO_GRAVITY, Android_Utils.getGravity(0));
        assertEquals(Gravity.BOTTOM, Android_Utils.getGravity(8));
        assertEquals(Gravity.CENTER, Android_Utils.getGravity(15));
        assertEquals(Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK, Android_Utils.getGravity(26));
        assertEquals(0, Android_Utils.getGravity(27));

        // Insets.of takes left, top, right, bottom, so (1, 2, 3, 4) gives top 2, bottom 4, left 1
        // and right 3.
        Android_Utils.setDisplayCutout(new DisplayCutout(Insets.of(1, 2, 3, 4), null, null, null, null));
        assertEquals(2, Android_Utils.getDisplayCutout(Android_Utils.SAFE_AREA_TOP));
        assertEquals(4, Android_Utils.getDisplayCutout(Android_Utils.SAFE_AREA_BOTTOM));
        assertEquals(1, Android_Utils.getDisplayCutout(Android_Utils.SAFE_AREA_LEFT));
        assertEquals(3, Android_Utils.getDisplayCutout(Android_Utils.SAFE_AREA_RIGHT));
        // An unknown side gives 0, and a null cutout gives 0 for every side.
        assertEquals(0, Android_Utils.getDisplayCutout(9));
        Android_Utils.setDisplayCutout(null);
        assertEquals(0, Android_Utils.getDisplayCutout(Android_Utils.SAFE_AREA_TOP));
    }

    @Test
    public void bannerAllowedOnlyForFreeUsers() {
        Game.start();
        // Type 0 is allowed while NO_ADS is false and refused once it is set; @After resets the
        // flag.
        assertTrue(Android_Utils.canShowBannerWithType(0));
        Android_Utils.NO_ADS = true;
        assertFalse(Android_Utils.canShowBannerWithType(0));
    }
}
