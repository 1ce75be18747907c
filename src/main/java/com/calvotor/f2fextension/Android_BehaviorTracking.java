/*
 * Forwards the game's behaviour events to Android_Tracking. trackEvent passes a JSON payload
 * straight through, and trackAppLaunchTime sends the launch time under the timestamp parameter.
 */
package com.calvotor.f2fextension;

/**
 * Behaviour events of the game, handed to Android_Tracking.
 */
public class Android_BehaviorTracking {

    private static Android_BehaviorTracking instance = null;

    /**
     * Made on the first call and then kept. trackAppLaunchTime is static and needs no instance.
     */
    public static Android_BehaviorTracking getInstance() {
        if (instance == null) {
            instance = new Android_BehaviorTracking();
        }
        return instance;
    }

    public void trackEvent(String eventName, String jsonData) {
        Android_Tracking.trackEventJSON(eventName, jsonData);
    }

    public static void trackAppLaunchTime(long timeMillis) {
        Android_Tracking.trackEvent("app_launch_time", Android_Tracking.EParam.timestamp.toString(), Long.toString(timeMillis));
    }
}
