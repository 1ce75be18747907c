package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

/** Stand-in (Google Play services): a signed-in Google account and the scopes it granted. */
public final class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    final Set<Scope> grantedScopes;

    GoogleSignInAccount(String id, String email, String displayName, Set<Scope> grantedScopes) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.grantedScopes = grantedScopes;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The stand-in hands out no tokens, so nothing of an account expires. */
    public boolean isExpired() {
        return false;
    }
}
