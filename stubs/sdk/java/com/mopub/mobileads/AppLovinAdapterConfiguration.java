package com.mopub.mobileads;

/** Stand-in for the MoPub AppLovin adapter: only its class name keys its network configuration. */
public class AppLovinAdapterConfiguration {
}
