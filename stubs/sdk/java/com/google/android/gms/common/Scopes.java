package com.google.android.gms.common;

/** Stand-in (Google Play services): names of the sign-in scopes the callers ask for. */
public final class Scopes {
    private Scopes() {}

    public static final String PROFILE = "profile";
    public static final String EMAIL = "email";
}
