package com.mopub.mobileads;

/** Stand-in for the MoPub SDK's load error codes: the one its stand-ins give. */
public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID
}
