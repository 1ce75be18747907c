package com.mopub.common.privacy;

/**
 * Stand-in for the MoPub SDK's personal info manager: keeps the user's consent and whether GDPR
 * was forced to apply.
 */
public class PersonalInfoManager {
    private Boolean mConsent = null;
    private Boolean mGdprApplies = null;

    public void grantConsent() {
        mConsent = Boolean.TRUE;
    }

    public void revokeConsent() {
        mConsent = Boolean.FALSE;
    }

    public void forceGdprApplies() {
        mGdprApplies = Boolean.TRUE;
    }

    /** Null while unknown. */
    public Boolean gdprApplies() {
        return mGdprApplies;
    }

    /** Null until consent was granted or revoked. */
    public Boolean getConsent() {
        return mConsent;
    }
}
