package com.calvotor.afterburnerclimax;

import com.calvotor.engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start run (README): the main activity under Robolectric through create, start, resume,
 * pause and stop, with the engine stand-in printing each call it receives, then a summary.
 * Run it with: mvn -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void run() {
        ActivityController<AfterBurnerClimax> game = Game.start();
        game.pause().stop();
        Game.idle();
        AfterBurnerClimax activity = game.get();
        System.out.println("== What the engine received ==");
        System.out.println("Java object:     " + Engine.javaObj);
        System.out.println("context:         " + Engine.context);
        System.out.println("APK/OBB path:    " + Engine.apkPath);
        System.out.println("screen size:     " + Engine.screenWidth + " x " + Engine.screenHeight);
        System.out.println("density:         " + Engine.scaleWidth + ", dpi " + Engine.scaleHeight);
        System.out.println("app states:      " + Engine.appStates);
        System.out.println("content view:    " + activity.findViewById(android.R.id.content) + " holds the layout wrapper "
                + activity.getLayoutWrapper());
    }
}
