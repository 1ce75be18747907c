package com.google.android.gms.auth.api.signin;

import android.os.Bundle;

import com.google.android.gms.common.api.Scope;

import java.util.List;

/** Stand-in (Google Play services): extra sign-in options, with the scopes they imply. */
public interface GoogleSignInOptionsExtension {
    int getExtensionType();

    List<Scope> getImpliedScopes();

    Bundle toBundle();
}
