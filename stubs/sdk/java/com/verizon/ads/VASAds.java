package com.verizon.ads;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Verizon ads SDK: keeps the consent data and COPPA flag it is given. */
public class VASAds {
    private static Map<String, String> sConsentData = null;
    private static Boolean sCoppa = null;

    public static void setConsentData(Map<String, String> consentData, boolean restricted) {
        sConsentData = new HashMap<>(consentData);
    }

    public static void setCoppa(boolean coppa) {
        sCoppa = coppa;
    }

    /** Null until set. */
    public static Map<String, String> getConsentData() {
        return sConsentData;
    }

    /** Null until set. */
    public static Boolean isCoppa() {
        return sCoppa;
    }
}
