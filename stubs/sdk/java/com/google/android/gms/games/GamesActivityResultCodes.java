package com.google.android.gms.games;

/** Stand-in (Google Play services): result codes the games screens hand back. */
public final class GamesActivityResultCodes {
    private GamesActivityResultCodes() {}

    /** The screen found the games connection broken: the game must sign in again. */
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
