package com.calvotor.afterburnerclimax;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvotor.engine.Engine;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;

/** Starts the main activity as the program does, with a fresh engine stand-in. */
public final class Game {
    private Game() {}

    /** Thrown in place of System.exit, which onDestroy calls as on a device. */
    public static final class ExitTrapped extends SecurityException {}

    /** create, start, resume and visible, then the main looper runs what they posted. */
    public static ActivityController<AfterBurnerClimax> start() {
        Engine.reset();
        ActivityController<AfterBurnerClimax> controller = Robolectric.buildActivity(AfterBurnerClimax.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs onDestroy, trapping its System.exit; true when the game asked to exit. */
    @SuppressWarnings("removal")
    public static boolean destroy(ActivityController<?> controller) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkExit(int status) { throw new ExitTrapped(); }
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkPermission(Permission perm, Object context) {}
        });
        try {
            controller.pause().stop().destroy();
            return false;
        } catch (ExitTrapped e) {
            return true;
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
