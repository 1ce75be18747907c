/*
 * Robolectric tests for three screens the engine opens: the intro video activity, the in-app web
 * page activity and the age gate popup, plus the age and back-key answers the main activity gets
 * from the engine. Each test starts the main activity with Game.start(), acts on a screen the way
 * a user or the system would, and then reads what reached the engine through the Engine test
 * double (calls, callsTo, received). The static introScreen is set by startIntro and lets a later
 * step tear down the latest intro screen. Engine.calls is cleared before each scenario so the call
 * lists hold only that scenario's calls.
 */
package com.calvotor.f2fextension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.calvotor.afterburnerclimax.AfterBurnerClimax;
import com.calvotor.afterburnerclimax.Game;
import com.calvotor.engine.Engine;

import net.selnevel.F2FAgeGate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;

/** Intro video, web page, and the age gate. */
@RunWith(RobolectricTestRunner.class)
public class PlatformScreensTest {

    /**
     * Controller of the most recent intro screen built by startIntro; each call overwrites it, so
     * a teardown always acts on the newest screen.
     */
    private static ActivityController<Android_IntroVideo> introScreen;

    /**
     * Asks Android_Utils to play the intro, reads the started intent off the game activity's
     * shadow, checks that it targets Android_IntroVideo, and then runs that activity through setup
     * with the same intent. If playIntroVideo does not start from this activity,
     * getNextStartedActivity returns null and getComponent fails.
     */
    private static Android_IntroVideo startIntro(AfterBurnerClimax game) {
        Android_Utils.playIntroVideo();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Android_IntroVideo.class.getName(), intent.getComponent().getClassName());
        introScreen = Robolectric.buildActivity(Android_IntroVideo.class, intent).setup();
        return introScreen.get();
    }

    /**
     * Takes the VideoView as the first child of the content frame, so this relies on the intro
     * screen putting the VideoView straight in as its content view; a wrapping layout would break
     * the cast.
     */
    private static VideoView video(Android_IntroVideo intro) {
        return (VideoView) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void introVideoPlaysTheShippedClipAndTellsTheEngine() throws Exception {
        AfterBurnerClimax game = Game.start().get();
        // The raw intro clip must be packaged and non-empty; try-with-resources closes the stream.
        try (InputStream clip = game.getResources().openRawResource(R.raw.intro)) {
            assertTrue(clip.available() > 0);
        }

        // Earlier activity starts may have recorded engine calls, so the list is emptied before
        // the screen opens.
        Engine.calls.clear();
        Android_IntroVideo intro = startIntro(game);
        VideoView video = video(intro);
        // The screen plays the clip through an android.resource URI built from the package name
        // and the numeric resource id.
        assertEquals("android.resource://" + game.getPackageName() + "/" + R.raw.intro,
                shadowOf(video).getVideoURIString());
        // Opening the screen reports state 0 exactly once.
        assertEquals(Collections.singletonList("callBackSegaState(0)"), Engine.callsTo("callBackSegaState"));
        // Robolectric plays no video, so the completion listener is fired by hand; that reports
        // state 1 and finishes the screen.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(Arrays.asList("callBackSegaState(0)", "callBackSegaState(1)"), Engine.callsTo("callBackSegaState"));
        assertTrue(intro.isFinishing());
        // an error as well, and the screen destroyed: the end was told once
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        // The teardown after the completion must add no second state 1, so the list still has two
        // entries below.
        introScreen.pause().stop().destroy();
        assertEquals(Arrays.asList("callBackSegaState(0)", "callBackSegaState(1)"), Engine.callsTo("callBackSegaState"));

        // a clip that cannot play ends the screen the same way
        Engine.calls.clear();
        intro = startIntro(game);
        // With an error and no completion, the end is still reported as state 1.
        shadowOf(video(intro)).getOnErrorListener().onError(null, 1, 0);
        assertEquals(Arrays.asList("callBackSegaState(0)", "callBackSegaState(1)"), Engine.callsTo("callBackSegaState"));
        assertTrue(intro.isFinishing());

        // back before the clip ends: the engine stops waiting
        Engine.calls.clear();
        intro = startIntro(game);
        // Pressing back reports the end at once.
        intro.onBackPressed();
        assertEquals(Arrays.asList("callBackSegaState(0)", "callBackSegaState(1)"), Engine.callsTo("callBackSegaState"));
        assertTrue(intro.isFinishing());
        // or the system ends it
        Engine.calls.clear();
        // The returned activity is not needed here; the stored controller is used to destroy the
        // screen with no completion, error or back.
        startIntro(game);
        introScreen.pause().stop().destroy();
        assertEquals(Arrays.asList("callBackSegaState(0)", "callBackSegaState(1)"), Engine.callsTo("callBackSegaState"));
    }

    @Test
    public void webPageOpensItsUrlKeepsLinksAndClosesOnKeys() {
        // The main activity is started before the page is built; the page itself is built on the
        // application context from an explicit intent.
        Game.start();
        // The page reads its address from the "URL" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Android_WebView.class)
                .putExtra("URL", "https://example.com/terms");
        Android_WebView page = Robolectric.buildActivity(Android_WebView.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webView1);
        assertEquals("https://example.com/terms", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // Returning true with the new address loaded in the same WebView keeps links inside this
        // page.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/privacy"));
        assertEquals("https://example.com/privacy", shadowOf(web).getLastLoadedUrl());

        // Two down presses leave the page scrolled to 40, so each press scrolls 20 px, and each
        // press is consumed.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        assertEquals(40, web.getScrollY());
        // One up press scrolls back by the same 20 px; scrolling never closes the page.
        page.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(20, web.getScrollY());
        assertFalse(page.isFinishing());

        // Back, 2, K and the gamepad B button each close the page on key up; each key gets a fresh
        // page, since the previous one is already finishing.
        for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_K, KeyEvent.KEYCODE_BUTTON_B}) {
            page = Robolectric.buildActivity(Android_WebView.class, intent).setup().get();
            assertTrue(page.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key)));
            assertTrue(page.isFinishing());
        }
    }

    /** The engine's calls: new F2FAgeGate(activity), initializeUI(), onShow(true). */
    private static View showAgeGate(AfterBurnerClimax game) {
        // The gate is built, its UI set up and shown in the same order the engine uses.
        F2FAgeGate gate = new F2FAgeGate(game);
        gate.initializeUI();
        gate.onShow(true);
        // The gate is shown as a popup, found as the latest popup the application's shadow
        // recorded; its content view is returned so ids can be looked up.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /**
     * Clicks each id in turn, the way digits are keyed; an id missing from the gate makes
     * findViewById return null and the click fails.
     */
    private static void press(View gate, int... ids) {
        for (int id : ids) gate.findViewById(id).performClick();
    }

    @Test
    public void ageGateSavesTheAgeToTheEngine() {
        AfterBurnerClimax game = Game.start().get();
        // Age 0 opens the gate with no saved age, which selects the #2000002 title below.
        Engine.age = 0;
        View gate = showAgeGate(game);
        assertEquals("#2000002", ((TextView) gate.findViewById(R.id.age_gate_title)).getText().toString());
        assertEquals("#39", ((Button) gate.findViewById(R.id.btn_ok)).getText().toString());
        assertEquals("#2000003", ((Button) gate.findViewById(R.id.btn_clear)).getText().toString());
        // Showing the gate reports state 0 once.
        assertEquals(Collections.singletonList("callbackAgeGateState(0)"), Engine.callsTo("callbackAgeGateState"));

        // Keying 2, 5 then OK saves 25, reports state 1 and closes the popup.
        press(gate, R.id.btn_2, R.id.btn_5, R.id.btn_ok);
        assertTrue(Engine.received("saveAge(25)"));
        assertEquals(Arrays.asList("callbackAgeGateState(0)", "callbackAgeGateState(1)"), Engine.callsTo("callbackAgeGateState"));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // shown again, the title says an age is saved and shows it
        gate = showAgeGate(game);
        // With an age saved, the title changes to #28 and the input is filled with the saved age,
        // yet OK starts disabled.
        assertEquals("#28", ((TextView) gate.findViewById(R.id.age_gate_title)).getText().toString());
        assertEquals("25", ((TextView) gate.findViewById(R.id.tv_input_age)).getText().toString());
        assertFalse(gate.findViewById(R.id.btn_ok).isEnabled());
    }

    @Test
    public void ageGateInputStaysWithinTwoDigitsAndOneTo99() {
        View gate = showAgeGate(Game.start().get());
        TextView input = gate.findViewById(R.id.tv_input_age);
        View ok = gate.findViewById(R.id.btn_ok);

        // A third digit is ignored: 9, 9, 3 leaves "99", and 99 still enables OK.
        press(gate, R.id.btn_9, R.id.btn_9, R.id.btn_3);
        assertEquals("99", input.getText().toString());
        assertTrue(ok.isEnabled());
        // Clearing empties the input and disables OK.
        press(gate, R.id.btn_clear);
        assertEquals("", input.getText().toString());
        assertFalse(ok.isEnabled());
        // Keying 0 then 0 keeps OK disabled, and pressing it then saves nothing.
        press(gate, R.id.btn_0, R.id.btn_0);
        assertFalse(ok.isEnabled());
        press(gate, R.id.btn_ok);
        assertTrue(Engine.callsTo("saveAge").isEmpty());
        // A leading zero is accepted: clear, 0, 7 enables OK and the engine gets 7.
        press(gate, R.id.btn_clear, R.id.btn_0, R.id.btn_7);
        assertTrue(ok.isEnabled());
        press(gate, R.id.btn_ok);
        assertEquals(Collections.singletonList("saveAge(7)"), Engine.callsTo("saveAge"));
    }

    @Test
    public void ageManagerAnswersAgeAndBackKeyFromTheEngine() {
        AfterBurnerClimax game = Game.start().get();
        // isEnoughtAge only passes on the engine's answer, checked both ways.
        Engine.enoughAge = false;
        assertFalse(Android_AgeGate.isEnoughtAge());
        Engine.enoughAge = true;
        assertTrue(Android_AgeGate.isEnoughtAge());

        // Toasts may already exist from the start, so the count is compared against this baseline.
        int toasts = ShadowToast.shownToastCount();
        // With "do nothing" the back key is not consumed; the activity asks the engine for states
        // 0 and 1, in that order.
        Engine.backKeyAnswer = Android_Utils.BACKKEY_DO_NOTHING;
        assertFalse(game.onHandleBackKey());
        assertEquals(Arrays.asList("canHandleBackButtonAtState(0)", "canHandleBackButtonAtState(1)"),
                Engine.callsTo("canHandleBackButtonAtState"));

        // "Handle function" consumes the key and shows no toast.
        Engine.backKeyAnswer = Android_Utils.BACKKEY_TO_HANDLE_FUNCTION;
        assertTrue(game.onHandleBackKey());
        assertEquals(toasts, ShadowToast.shownToastCount());

        // "Show dialog explain" consumes the key and shows exactly one toast.
        Engine.backKeyAnswer = Android_Utils.BACKKEY_SHOW_DIALOG_EXPLAIN;
        assertTrue(game.onHandleBackKey());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }
}
