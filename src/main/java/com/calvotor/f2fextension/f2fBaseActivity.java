package com.calvotor.f2fextension;

import android.app.NativeActivity;

/**
 * Adds nothing to NativeActivity; all behaviour comes from the platform class.
 */
public class f2fBaseActivity extends NativeActivity {
}
