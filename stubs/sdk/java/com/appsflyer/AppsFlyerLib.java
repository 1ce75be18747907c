package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the AppsFlyer tracking service (the real SDK is not served, and it sends to outside
 * servers). It keeps the dev key and listener from init and sends nothing anywhere: what it would
 * send is kept in {@link #sent} and printed as "[appsflyer] ...". startTracking sends the launch;
 * events made before it wait and go out with it, events after stopTracking(true) are dropped
 * until stopTracking(false). The device UID is made once and kept in the app's preferences.
 */
public class AppsFlyerLib {
    private static AppsFlyerLib instance = new AppsFlyerLib();

    /** What was sent, oldest first: "launch" or "name {values}". */
    public final List<String> sent = new CopyOnWriteArrayList<>();
    public String devKey;
    public AppsFlyerConversionListener listener;
    public boolean started;
    public boolean stopped;
    public boolean deviceTrackingDisabled;
    private final List<String> waiting = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** A fresh service, as in a new process (for runs and tests). */
    public static void reset() {
        instance = new AppsFlyerLib();
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener conversionListener, Context context) {
        devKey = key;
        listener = conversionListener;
        return this;
    }

    public synchronized void startTracking(Application application) {
        started = true;
        send("launch");
        for (String event : waiting) send(event);
        waiting.clear();
    }

    public synchronized void stopTracking(boolean isTrackingStopped, Context context) {
        stopped = isTrackingStopped;
    }

    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (stopped) return;
        String event = eventName + " " + (eventValues == null ? "{}" : eventValues.toString());
        if (started) send(event);
        else waiting.add(event);
    }

    public void setDeviceTrackingDisabled(boolean disabled) {
        deviceTrackingDisabled = disabled;
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).commit();
        }
        return uid;
    }

    public String getSdkVersion() {
        return "stand-in";
    }

    private void send(String event) {
        sent.add(event);
        System.out.println("[appsflyer] " + event);
    }
}
