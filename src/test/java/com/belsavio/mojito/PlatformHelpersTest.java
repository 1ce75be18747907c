/*
 * Checks the mojito helpers' static entry points against Robolectric's view of the activity that
 * Game.start creates: device and display facts, connectivity, leaving the app, message boxes, the
 * soft keyboard, storage paths, the progress dialog and memory figures. Each test starts the game
 * first, because the helpers answer from the activity that the start handed them. Dialog buttons
 * and the progress dialog act through the main looper, so the tests idle it before checking any
 * effect. During QuitApp a temporary SecurityManager turns System.exit into an exception, and the
 * previous manager is put back afterwards.
 */
package com.belsavio.mojito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calvotor.afterburnerclimax.AfterBurnerClimax;
import com.calvotor.afterburnerclimax.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.FileReader;
import java.security.Permission;

/** The mojito helpers, called as the engine calls them once the start handed them the activity. */
@RunWith(RobolectricTestRunner.class)
public class PlatformHelpersTest {

    /** Counts the messages a dialog sends it. */
    static class Counter extends Handler {
        /**
         * Messages handled so far. handleMessage runs from the main looper's queue, so the count
         * only changes once Game.idle has run what the dialog sent.
         */
        int count;
        /**
         * Binding to the main looper puts the messages in the queue that Game.idle drains.
         */
        Counter() { super(Looper.getMainLooper()); }
        @Override public void handleMessage(Message msg) { count++; }
    }

    /**
     * Thrown from checkExit so that QuitApp's exit ends in an exception the test can catch,
     * instead of stopping the test JVM.
     */
    static class Exited extends SecurityException {}

    @Test
    public void deviceHelperAnswersFromTheRunningActivity() {
        // The helpers read from the activity that the start set, so the game must be started
        // before any helper is called.
        AfterBurnerClimax activity = Game.start().get();
        DisplayMetrics dm = new DisplayMetrics();
        // The metrics of the default display give the width and height that getWidth and getHeight
        // must return.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        assertEquals(Build.MODEL, device_helper.GetDeviceName());
        assertEquals(Build.VERSION.RELEASE, device_helper.GetDeviceOsVersion());
        assertEquals(dm.widthPixels, device_helper.getWidth());
        assertEquals(dm.heightPixels, device_helper.getHeight());
        assertEquals(activity.getWindowManager().getDefaultDisplay().getRotation(), device_helper.getRotation());
        assertEquals(1, device_helper.GetPackageVersion());
        assertEquals("Please wait\u2026", device_helper.GetString("global_please_wait"));
        // An unknown resource name gives back a text that names the key, instead of null or an
        // exception.
        assertEquals("String resource not found : no_such_text - 0", device_helper.GetString("no_such_text"));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric starts with an active network, so the device is online until the active
        // network info is set to null.
        assertTrue(device_helper.DeviceIsOnline());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(device_helper.DeviceIsOnline());

        device_helper.MinimizeApp();
        // MinimizeApp must start a home-category intent. The flag is masked because other flags
        // may also be set.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        boolean exited = false;
        // The current manager is kept so that finally can restore it. The replacement allows every
        // permission check and only turns an exit into Exited.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkExit(int status) { throw new Exited(); }
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkPermission(Permission perm, Object context) {}
        });
        try {
            // QuitApp must both reach System.exit and finish the activity. The catch records the
            // exit, and the assertions below check both.
            device_helper.QuitApp();
        } catch (Exited e) {
            exited = true;
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(exited);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void messageBoxesReportToTheirHandlers() {
        // Only the start is needed, because the message box helpers work through the activity it
        // set.
        Game.start();

        dialog_message_box.showMessageBox("Saved");
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        // MessageBoxIsShown must follow the dialog: it is true while the box shows.
        assertTrue(box.isShowing() && dialog_message_box.MessageBoxIsShown);
        assertEquals("Saved", shadowOf(box).getMessage().toString());
        box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's effects arrive through the main looper, so the test idles before checking
        // that the box is gone and the flag is cleared.
        Game.idle();
        assertFalse(box.isShowing() || dialog_message_box.MessageBoxIsShown);

        Counter ok = new Counter();
        // With a handler given, the OK button sends that handler exactly one message.
        dialog_message_box.showMessageBox("Title", "Text", ok);
        box = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(box).getTitle().toString());
        box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Game.idle();
        assertEquals(1, ok.count);

        Counter yes = new Counter(), no = new Counter();
        dialog_message_box.showYesNoMessageBox("Quit?", "Sure", yes, no);
        // The negative button reaches only the no handler, so yes stays at 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Game.idle();
        assertEquals(0, yes.count);
        assertEquals(1, no.count);
        // The same handlers are used again. Positive adds only to yes, so both counts end at 1 and
        // no box is left marked as shown.
        dialog_message_box.showYesNoMessageBox("Quit?", "Sure", yes, no);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Game.idle();
        assertEquals(1, yes.count);
        assertEquals(1, no.count);
        assertFalse(dialog_message_box.MessageBoxIsShown);
    }

    @Test
    public void softKeyboardShowsWithTextAndHides() {
        AfterBurnerClimax activity = Game.start().get();
        EditText field = new EditText(activity);
        // The field is attached to the activity's layout wrapper so that it can take focus for the
        // keyboard.
        activity.getLayoutWrapper().addView(field);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Setup must make the field plain text input. showSoftKeyboard then puts the given text in
        // it, focuses it and shows the input method.
        input_virtual_keyboard.setupKeyboardForEditText(field);
        assertEquals(InputType.TYPE_CLASS_TEXT, field.getKeyListener().getInputType());
        input_virtual_keyboard.showSoftKeyboard("Ace");
        assertEquals("Ace", field.getText().toString());
        assertTrue(field.hasFocus());
        assertTrue(shadowOf(imm).isSoftInputVisible());
        input_virtual_keyboard.hideSoftKeyboard();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void storagePathsAndProgressDialog() throws Exception {
        AfterBurnerClimax activity = Game.start().get();

        // The paths must match the activity's ApplicationInfo. An unknown package name gives null
        // rather than throwing.
        assertEquals(activity.getApplicationInfo().dataDir, persistent_physical_system_android.GetApplicationDirectory());
        assertEquals(activity.getApplicationInfo().sourceDir, persistent_physical_system_android.GetApkFilePath());
        assertNull(persistent_physical_system_android.GetApkFilePath("no.such.package"));
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
                persistent_physical_system_android.GetExternalStorageDirectory());
        // Only MEDIA_MOUNTED counts as mounted, so a read-only mount answers false.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(persistent_physical_system_android.IsExternalStorageMounted());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(persistent_physical_system_android.IsExternalStorageMounted());
        assertFalse(persistent_physical_system_android.DoesFileExistInApk("no_such_file.bin"));

        // The progress dialog is driven by a message whose obj is the text to show. Sending it
        // only queues the work, so the test idles before reading ProgressView.
        Message msg = Message.obtain();
        msg.obj = "Loading";
        persistent_physical_system_android.ProgressDialogHandler.sendMessage(msg);
        Game.idle();
        ProgressDialog progress = persistent_physical_system_android.ProgressView;
        assertTrue(progress.isShowing());
        assertEquals(progress, ShadowDialog.getLatestDialog());
        // The title is the same please-wait text that GetString returned above, and the message is
        // the text from msg.obj.
        assertEquals("Please wait\u2026", shadowOf(progress).getTitle().toString());
        assertEquals("Loading", shadowOf(progress).getMessage().toString());
    }

    @Test
    public void memoryFigures() throws Exception {
        long kb;
        // The second whitespace-separated field of the first line of /proc/meminfo is in kB. For
        // example, 8000000 gives 8000000 × 1024 = 8192000000 bytes, which is what getTotalMemory
        // must return.
        try (BufferedReader in = new BufferedReader(new FileReader("/proc/meminfo"))) {
            kb = Long.parseLong(in.readLine().split("\\s+")[1]);
        }
        assertEquals(kb * 1024L, platform_application_android.getTotalMemory());
        double available = platform_application_android.getAvailableMemory();
        // Available memory is only bounded: it must be above zero and no more than the JVM's
        // maximum heap.
        assertTrue(available > 0 && available <= Runtime.getRuntime().maxMemory());
    }
}
