package com.mopub.mobileads;

/** Stand-in for the MoPub InMobi adapter's GDPR settings: keeps the consent and GDPR flag it is given. */
public class InMobiGDPR {
    private static Boolean sConsent = null;
    private static Boolean sGDPRApplicable = null;

    public static void grantConsent() {
        sConsent = Boolean.TRUE;
    }

    public static void revokeConsent() {
        sConsent = Boolean.FALSE;
    }

    public static void isGDPRApplicable(boolean applicable) {
        sGDPRApplicable = applicable;
    }

    /** Null until consent was granted or revoked. */
    public static Boolean getConsent() {
        return sConsent;
    }

    /** Null until set. */
    public static Boolean getGDPRApplicable() {
        return sGDPRApplicable;
    }
}
