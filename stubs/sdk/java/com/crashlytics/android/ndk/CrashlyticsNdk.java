package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

/** Stand-in for the Crashlytics native-crash kit (the real SDK is not served): only handed to Fabric.with. */
public class CrashlyticsNdk extends Kit {
}
