package com.mopub.common;

/** Stand-in for the MoPub SDK's marker of per-network mediation settings. */
public interface MediationSettings {
}
