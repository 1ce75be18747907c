package com.mopub.common;

/** Stand-in for the MoPub SDK's initialisation callback (see {@link MoPub}). */
public interface SdkInitializationListener {
    void onInitializationFinished();
}
