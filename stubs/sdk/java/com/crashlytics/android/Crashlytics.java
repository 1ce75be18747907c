package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Crashlytics kit (the real SDK is not served; it reports to outside servers):
 * logException keeps the exception in the kit Fabric.with was given, and throws
 * IllegalStateException when Fabric.with has not run with one.
 */
public class Crashlytics extends Kit {
    public final List<Throwable> logged = new CopyOnWriteArrayList<>();

    public static void logException(Throwable throwable) {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        if (kit == null) throw new IllegalStateException("Crashlytics must be initialized by Fabric.with first");
        kit.logged.add(throwable);
        System.out.println("[crashlytics] " + throwable);
    }
}
