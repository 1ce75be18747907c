package io.fabric.sdk.android;

/** Stand-in for a Fabric kit (the real Fabric SDK is not served): what Fabric.with keeps. */
public abstract class Kit {
}
