package com.calvotor.engine;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Engine stand-in for NativeActivity: onCreate runs Activity.onCreate and loads no engine library
 * (NativeActivity's own onCreate needs the device's class loader and the native code), then marks
 * the engine loaded, as the real library load would.
 */
@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
    @RealObject private NativeActivity nativeActivity;

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        reflector(ActivityReflector.class, nativeActivity).onCreate(savedInstanceState);
        Engine.libraryLoaded = true;
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }
}
