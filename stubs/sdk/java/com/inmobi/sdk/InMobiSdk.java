package com.inmobi.sdk;

/** Stand-in for the InMobi SDK: gives its version. */
public class InMobiSdk {
    public static String getVersion() {
        return "stand-in";
    }
}
