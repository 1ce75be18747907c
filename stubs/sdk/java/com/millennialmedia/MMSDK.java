package com.millennialmedia;

/** Stand-in for the Millennial Media SDK: keeps the consent setting it is given. */
public class MMSDK {
    private static Boolean sConsentRequired = null;

    public static void setConsentRequired(boolean required) {
        sConsentRequired = required;
    }

    /** Null until set. */
    public static Boolean isConsentRequired() {
        return sConsentRequired;
    }
}
