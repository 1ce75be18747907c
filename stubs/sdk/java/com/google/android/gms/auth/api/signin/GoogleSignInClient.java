package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

/**
 * Stand-in for the Google sign-in client: the Intent of the sign-in screen (see GoogleSignIn for
 * the result it hands back), silent sign-in with the last signed-in account, and sign-out, which
 * forgets that account.
 */
public final class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /** The sign-in screen, with the scopes asked for in EXTRA_SCOPES. */
    public Intent getSignInIntent() {
        ArrayList<String> asked = new ArrayList<>();
        for (Scope scope : options.getScopes()) {
            asked.add(scope.getScopeUri());
        }
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).putStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES, asked);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null) {
            return Tasks.forException(new ApiException(GoogleSignIn.SIGN_IN_REQUIRED, "Sign in required"));
        }
        return Tasks.forResult(account);
    }

    public Task<Void> signOut() {
        GoogleSignIn.forget(context);
        return Tasks.forResult(null);
    }
}
