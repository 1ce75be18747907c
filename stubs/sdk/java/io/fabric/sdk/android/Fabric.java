package io.fabric.sdk.android;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Fabric (the real SDK is not served; it reports to outside servers): with() keeps
 * the kits it is handed, by class, for the kits to find.
 */
public class Fabric {
    private static final Map<Class<?>, Kit> kits = new ConcurrentHashMap<>();

    public static void with(Context context, Kit... given) {
        for (Kit kit : given) kits.put(kit.getClass(), kit);
    }

    public static <T extends Kit> T getKit(Class<T> type) {
        return type.cast(kits.get(type));
    }
}
