/*
 * Robolectric tests for Play Games sign-in and use through the main activity. Closing the GDPR
 * dialog starts sign-in; the sign-in screen (request 9002) and the games screens (request 9003)
 * are answered by hand with result intents, and looper time is advanced to drive retries. Later
 * steps cover silent sign-in on resume, sign-out and under-age blocking. Every helper works on the
 * controller and activity created fresh by @Before, and relies on the Engine test double's flags,
 * such as enoughAge.
 */
package com.calvotor.f2fextension.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.calvotor.afterburnerclimax.AfterBurnerClimax;
import com.calvotor.afterburnerclimax.Game;
import com.calvotor.engine.Engine;
import com.calvotor.f2fextension.Android_F2F;
import com.calvotor.f2fextension.Android_Play;
import com.calvotor.f2fextension.Android_Utils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Play Games through Android_Play_Google, driven as the engine drives the main activity. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    private ActivityController<AfterBurnerClimax> controller;
    private AfterBurnerClimax game;

    @Before
    public void start() {
        // Keeps the Google services path turned on for every test.
        Android_Utils.NO_GG_SERVICE = false;
        controller = Game.start();
        game = controller.get();
    }

    /** The engine's GDPR callback: dialog closed (type 8, state 0). JNI reaches it though protected. */
    private void gdprClosed() throws Exception {
        // The callback is looked up and invoked by reflection; Game.idle then runs the queued
        // work, so a sign-in screen it starts has been recorded by the time a test looks for it.
        Method callback = Android_F2F.class.getDeclaredMethod("stateGDPRCallBack", int.class, int.class);
        callback.setAccessible(true);
        callback.invoke(game, 8, 0);
        Game.idle();
    }

    /** The next screen started for a result, checked to be for this request. */
    private IntentForResult screen(int requestCode) {
        // Taking the next started screen consumes it, so successive calls step through screens in
        // order; if nothing was started, reading requestCode fails.
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /** Plays the sign-in screen: it was started for 9002 and hands back this result (null: cancelled). */
    private void answerSignIn(Intent result) {
        IntentForResult started = screen(9002);
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, started.intent.getAction());
        // A null result is delivered as RESULT_CANCELED with no data, and anything else as
        // RESULT_OK with the given intent.
        shadowOf(game).receiveResult(started.intent, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        Game.idle();
    }

    private static Intent account(String id) {
        // A successful sign-in result carrying the account id.
        return new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, id);
    }

    private static Intent error(int status) {
        // A failed sign-in result carrying a status code.
        return new Intent().putExtra(GoogleSignIn.EXTRA_STATUS_CODE, status);
    }

    private void resume() {
        // Pausing and resuming runs onResume, where a silent sign-in may happen.
        controller.pause().resume();
        Game.idle();
    }

    /** What the activity's onGooglePlayConnected logged. */
    private static List<String> signInsReported() {
        List<String> said = new ArrayList<>();
        // Collects, in order, the messages logged under the activity's tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Android_F2F")) {
            said.add(item.msg);
        }
        return said;
    }

    private GoogleApiClient oldClient() {
        // The older API client, cast from what getGGPlay hands out; it is null when sign-in never
        // started.
        return (GoogleApiClient) game.getGGPlay().getOLDGoogleClient();
    }

    @Test
    public void playGamesThroughTheMainActivity() throws Exception {
        assertTrue(Engine.received("setSupportNewGGPlayAPI(true)")); // the start chose the new API
        // No sign-in screen is started before the GDPR dialog closes.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        gdprClosed();
        answerSignIn(account("player-1"));
        assertTrue(game.isSignedIn());
        assertTrue(oldClient().isConnected());
        assertTrue(signInsReported().contains("onSignInSucceeded")); // the activity connects billing

        Android_Play play = game.getGGPlay();
        assertTrue(play.onUnlockAchievement("ach_first_flight"));
        assertTrue(play.onSubmitScoreLeaderboard("board_distance", 300));
        // Two scores go to the same board; only the higher one, 300, is kept as the best.
        assertTrue(play.onSubmitScoreLeaderboard("board_distance", 120));
        assertTrue(play.onShowAchievementPopUp());
        Game.idle();
        // The achievements screen lists the unlocked achievement.
        assertEquals(Arrays.asList("ach_first_flight"),
                screen(9003).intent.getStringArrayListExtra(Games.EXTRA_ACHIEVEMENTS));
        assertTrue(play.onShowLeaderboardPopUp());
        Game.idle();
        assertEquals(300, screen(9003).intent.getBundleExtra(Games.EXTRA_BEST_SCORES).getLong("board_distance"));
        assertTrue(play.onHandlePlayerClient());
        Game.idle();
        assertTrue(oldClient().isConnected());

        // Code 1 signs out: the last account is cleared, the old client disconnects, and further
        // Games calls return false.
        game.onHandleGGPLay(1, true);
        Game.idle();
        assertFalse(game.isSignedIn());
        assertNull(GoogleSignIn.getLastSignedInAccount(game));
        assertFalse(oldClient().isConnected());
        assertFalse(play.onUnlockAchievement("ach_second_flight"));
        assertFalse(play.onShowLeaderboardPopUp());
    }

    @Test
    public void errorsRetryTwiceThenGiveUpAndResumeSignsInSilently() throws Exception {
        gdprClosed();
        answerSignIn(account("player-1"));
        // Code 0 starts sign-in again; error 7 then starts the retry cycle.
        game.onHandleGGPLay(0, true);
        answerSignIn(error(7));
        assertFalse(game.isSignedIn());
        resume(); // no silent sign-in while a retry waits
        assertFalse(game.isSignedIn());
        for (int retry = 0; retry < 2; retry++) {
            // Each retry starts a new sign-in screen after 1 s of looper time, and there are
            // exactly two retries.
            shadowOf(game.getMainLooper()).idleFor(Duration.ofSeconds(1));
            answerSignIn(error(7));
        }
        shadowOf(game.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the second retry fails, nothing more is started.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertFalse(game.isSignedIn());

        resume(); // the account signed in before is still there
        assertTrue(game.isSignedIn());
        assertTrue(game.getGGPlay().onUnlockAchievement("ach_first_flight"));
    }

    @Test
    public void cancelledSignInStaysSignedOutWhileSignInRequiredWarnsAndRetriesOnResume() throws Exception {
        gdprClosed();
        answerSignIn(account("player-1"));
        game.onHandleGGPLay(0, true);
        // A cancelled sign-in starts no retry, and the next resume does not sign in silently
        // either.
        answerSignIn(null);
        shadowOf(game.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertFalse(game.isSignedIn());
        resume();
        assertFalse(game.isSignedIn());

        game.onHandleGGPLay(0, true);
        // SIGN_IN_REQUIRED shows the #73 warning and stays signed out until the next resume signs
        // in silently.
        answerSignIn(error(GoogleSignIn.SIGN_IN_REQUIRED));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertEquals("#73", shadowOf(warning).getMessage().toString());
        assertFalse(game.isSignedIn());
        resume();
        assertTrue(game.isSignedIn());
    }

    @Test
    public void reconnectRequiredFromAGamesScreenSignsOut() throws Exception {
        gdprClosed();
        answerSignIn(account("player-1"));
        game.getGGPlay().onShowAchievementPopUp();
        Game.idle();
        Intent achievements = screen(9003).intent;
        // A games screen closed with a plain cancel leaves the player signed in.
        shadowOf(game).receiveResult(achievements, Activity.RESULT_CANCELED, null);
        Game.idle();
        assertTrue(game.isSignedIn());

        // Code 0 maps to RESULT_RECONNECT_REQUIRED; receiving that result signs the player out
        // completely.
        assertEquals(GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, Android_Play.GET_GAME_ACTIVITY_CODE(0));
        shadowOf(game).receiveResult(achievements, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        Game.idle();
        assertFalse(game.isSignedIn());
        assertNull(GoogleSignIn.getLastSignedInAccount(game));
        assertFalse(oldClient().isConnected());
    }

    @Test
    public void underAgeStartsNoSignIn() throws Exception {
        // When under age, neither the GDPR close, an explicit request nor a resume starts sign-in,
        // and the old client is never created.
        Engine.enoughAge = false;
        gdprClosed();
        game.onHandleGGPLay(0, true);
        resume();
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertNull(oldClient());
        assertFalse(game.isSignedIn());
    }
}
