/*
 * Checks local notifications from scheduling to display. Stopping the game sets one alarm for the
 * next date in the engine's series. The alarm shows a notification with the engine's text and
 * raises a saved counter, and resuming clears shown notifications and the counter. Each test
 * starts from reset Android_Notification statics and three texts whose dates fall on days 2 to 4
 * at 10:00. processGone clears the activity, engine and saved-context statics, so a fired alarm
 * must work only from what was saved at stop.
 */
package com.calvotor.f2fextension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.calvotor.afterburnerclimax.AfterBurnerClimax;
import com.calvotor.afterburnerclimax.Game;
import com.calvotor.engine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;

/** Local notifications through Android_Notification and Android_AlarmReceiver. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    ActivityController<AfterBurnerClimax> game;
    AfterBurnerClimax activity;
    ShadowAlarmManager alarms;
    ShadowNotificationManager shown;

    @Before
    public void startGame() {
        // notify_mgr and the resource flag are statics, cleared so that each test builds its
        // manager afresh.
        Android_Notification.notify_mgr = null;
        ReflectionHelpers.setStaticField(Android_Notification.class, "have_set_notify_resource", false);
        Android_Notification.setUseNotify(true);
        game = Game.start();
        activity = game.get();
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        shown = shadowOf(activity.getSystemService(NotificationManager.class));
        Engine.notifyTexts.addAll(Arrays.asList("Fly again", "Your jet waits", "Come back"));
        // Engine dates are year, month, day, hour, minute and second. day() builds the same moment
        // with Calendar, whose months count from zero, so month 1 here matches 0 there.
        for (int day = 2; day <= 4; day++) Engine.notifyDates.add(new int[] {2030, 1, day, 10, 0, 0});
    }

    private static long day(int d) {
        Calendar c = Calendar.getInstance();
        c.set(2030, 0, d, 10, 0, 0);
        // Times are compared in whole seconds, which drops the milliseconds that Calendar.set
        // leaves over from the current time.
        return c.getTimeInMillis() / 1000;
    }

    private long alarmSecond() {
        // Exactly one alarm must be pending when this is read.
        assertEquals(1, alarms.getScheduledAlarms().size());
        return alarms.peekNextScheduledAlarm().getTriggerAtMs() / 1000;
    }

    private int counter() {
        return Android_Notification.getNotifyMgr().getNotifyCounterFromSave(activity);
    }

    /** The player left and the process went: no activity, the engine not loaded, fresh statics. */
    private static void processGone() {
        Android_Utils.setActivity(null);
        Engine.reset();
        Android_Notification.notify_mgr = null;
        UserValue.context = null;
        // Android_AgeGate's context is cleared as well, as it would be in a new process.
        ReflectionHelpers.setStaticField(Android_AgeGate.class, "mContext", null);
    }

    private void fireAlarm() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Game.idle();
    }

    @Test
    public void stopSetsTheAlarmWhichShowsTheTextThenResumeClears() {
        // With a title and a series of 3, the first stop schedules the first date, day 2.
        activity.setNotificationParam("AfterBurner", 3);
        game.pause().stop();
        assertEquals(day(2), alarmSecond());

        fireAlarm();
        // The notification has id 10. Its text is the first of the engine's texts, and the saved
        // counter becomes 1.
        Notification n = shown.getNotification(10);
        assertEquals("AfterBurner", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Fly again", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, counter());

        // With one notification shown, the next stop schedules the second date, day 3.
        game.restart().stop();
        assertEquals(day(3), alarmSecond());

        // Resume removes the shown notifications and resets the counter to 0.
        game.restart().resume();
        assertEquals(0, shown.size());
        assertEquals(0, counter());

        // The alarm fires after the game's process is gone: the text saved at stop still shows.
        game.pause().stop();
        processGone();
        fireAlarm();
        assertEquals("Fly again", shown.getNotification(10).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void noneUnderAgeOrWhenOffAndNoneAfterTheSeries() {
        activity.setNotificationParam("AfterBurner", 3);
        Android_Notification mgr = Android_Notification.getNotifyMgr();

        // When under age, stop sets no alarm and a received alarm shows nothing.
        Engine.enoughAge = false;
        game.pause().stop();
        new Android_AlarmReceiver().onReceive(activity, new Intent());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, shown.size());
        assertEquals(0, counter());

        Engine.enoughAge = true;
        // With notifications off, stop sets no alarm and onAlarm shows nothing.
        activity.setUseNotification(false);
        game.restart().stop();
        mgr.onAlarm(activity);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, shown.size());

        activity.setUseNotification(true);
        game.restart().stop();
        assertEquals(day(2), alarmSecond());
        // The saved counter picks the date, so a counter of 1 gives the second date, day 3.
        mgr.setNotifyCounterToSave(activity, 1);
        mgr.setAlarm(activity);
        assertEquals(day(3), alarmSecond());
        // Past the series, or past what was saved: the alarm set stays.
        mgr.setNumberNotify(2);
        // A counter of 2 with a series of 2 is past the series. A counter of 3 with a series of 4
        // is past the three saved texts. So neither call moves the alarm from day 3.
        mgr.setNotifyCounterToSave(activity, 2);
        mgr.setAlarm(activity);
        mgr.setNumberNotify(4);
        mgr.setNotifyCounterToSave(activity, 3);
        mgr.setAlarm(activity);
        assertEquals(day(3), alarmSecond());
        assertNull(shown.getNotification(10));

        // Under age at the last stop: the alarm left from before shows nothing once the process is gone.
        game.restart();
        // enoughAge is switched off only between restart and stop, so only this stop sees the
        // under-age answer.
        Engine.enoughAge = false;
        game.stop();
        processGone();
        fireAlarm();
        assertNull(shown.getNotification(10));
        // Never kept: not old enough.
        activity.getSharedPreferences("MyPreferences", 0).edit().clear().commit();
        Android_AgeGate.setContext(activity);
        assertFalse(Android_AgeGate.isEnoughtAge());
    }
}
