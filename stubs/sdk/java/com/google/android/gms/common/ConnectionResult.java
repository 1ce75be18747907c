package com.google.android.gms.common;

/** Stand-in (Google Play services): why a GoogleApiClient could not connect. */
public final class ConnectionResult {
    /** The client asks for scopes and no account is signed in. */
    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + errorCode + "}";
    }
}
