package com.ironsource.mediationsdk.utils;

/** Stand-in for the IronSource SDK's utilities: gives its version. */
public class IronSourceUtils {
    public static String getSDKVersion() {
        return "stand-in";
    }
}
