/*
 * Checks how the activity finds the file that holds the game's assets, and how it forwards asset
 * reads to the engine. Assets come from the APK until an expansion file exists in the external obb
 * folder; after that, a new start passes that file's path to the engine. Also checks how
 * interstitial-ad and state callbacks arriving through F2FAndroidJNI act on the Java side.
 */
package com.calvotor.f2fextension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.View;

import com.calvotor.afterburnerclimax.AfterBurnerClimax;
import com.calvotor.afterburnerclimax.Game;
import com.calvotor.engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Assets for the engine and engine callbacks on the Java side. */
@RunWith(RobolectricTestRunner.class)
public class EngineBridgeTest {

    @Test
    public void assetsReachTheEngineFromTheApkOrTheObb() throws Exception {
        AfterBurnerClimax activity = Game.start().get();
        String apk = activity.getApplicationInfo().sourceDir;
        assertEquals(activity.getFilesDir().getPath(), activity.getLocalPath());
        assertEquals(apk, activity.getAssertPath());

        // A read of a missing asset still reaches the engine, with the APK path and 0, 0 as the
        // last two arguments.
        activity.readDataInAssert("missing.bin");
        assertTrue(Engine.received("readDataAssert(" + apk + ", missing.bin, 0, 0)"));

        assertEquals(apk, activity.getAssetsPath());
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + activity.getPackageName());
        // The folder is Android/obb/<package>. mkdirs answers false when the folder already
        // exists, so either result is accepted.
        assertTrue(obbDir.mkdirs() || obbDir.isDirectory());
        // The file is named main.1.<package>.obb. A second start is needed because the first one
        // had already chosen the APK.
        File obb = new File(obbDir, "main.1." + activity.getPackageName() + ".obb");
        assertTrue(obb.createNewFile());
        AfterBurnerClimax second = Game.start().get();
        assertEquals(obb.getAbsolutePath(), second.getAssetsPath());
        assertTrue(Engine.received("nativeSetApkPath(" + obb.getAbsolutePath() + ")"));
    }

    @Test
    public void interstitialStatesHideAndShowTheGlViewAndSegaStatesWaitForInit() {
        AfterBurnerClimax activity = Game.start().get();
        GLSurfaceView gl = new GLSurfaceView(activity);
        activity.setGlView(gl);

        // States 1 and 2 hide the GL view and 3 shows it again. Each call is still passed on to
        // the engine, three in all.
        F2FAndroidJNI.jni_callbackInterstitialAds(7, 1);
        assertEquals(View.INVISIBLE, gl.getVisibility());
        F2FAndroidJNI.jni_callbackInterstitialAds(7, 2);
        assertEquals(View.INVISIBLE, gl.getVisibility());
        F2FAndroidJNI.jni_callbackInterstitialAds(7, 3);
        assertEquals(View.VISIBLE, gl.getVisibility());
        assertEquals(3, Engine.callsTo("callbackInterstitialAds").size());
        assertTrue(Engine.received("callbackInterstitialAds(7, 2)"));

        // Calls are counted relative to this point, because earlier steps may already have sent
        // some.
        int before = Engine.callsTo("callBackSegaState").size();
        F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_INTRO_VIDEO_ENDED);
        assertEquals(before + 1, Engine.callsTo("callBackSegaState").size());
        // With isInitActivity false the state callback is dropped. finally sets the flag back
        // because the static outlives the test.
        Android_F2F.isInitActivity = false;
        try {
            F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_INTRO_VIDEO_ENDED);
            assertEquals(before + 1, Engine.callsTo("callBackSegaState").size());
        } finally {
            Android_F2F.isInitActivity = true;
        }
    }
}
