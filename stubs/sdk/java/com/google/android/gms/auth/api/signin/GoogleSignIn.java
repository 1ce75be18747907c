package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Google sign-in (no sign-in service is rebuilt). The sign-in screen is an Intent
 * (ACTION_SIGN_IN) that whoever plays the screen answers with a result Intent: EXTRA_ACCOUNT_ID
 * (with EXTRA_EMAIL, EXTRA_DISPLAY_NAME, and the granted scope URIs in EXTRA_SCOPES) for a
 * signed-in account, EXTRA_STATUS_CODE for an error, or nothing when cancelled.
 * getSignedInAccountFromIntent turns it into a task with that account, or an ApiException with
 * that status (SIGN_IN_CANCELLED when empty). The signed-in account is kept in the app's
 * preferences as the last signed-in account until sign-out.
 */
public final class GoogleSignIn {
    private GoogleSignIn() {}

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ACCOUNT_ID = "signin.account.id";
    public static final String EXTRA_EMAIL = "signin.account.email";
    public static final String EXTRA_DISPLAY_NAME = "signin.account.name";
    public static final String EXTRA_SCOPES = "signin.scopes";
    public static final String EXTRA_STATUS_CODE = "signin.status";

    public static final int SIGN_IN_REQUIRED = 4;
    public static final int SIGN_IN_CANCELLED = 12501;

    private static final String PREFS = "gms.signin";

    /** Where the last signed-in account is kept: the app of the latest client. */
    private static Context storage;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        storage = activity.getApplicationContext();
        return new GoogleSignInClient(storage, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.hasExtra(EXTRA_STATUS_CODE)) {
            return Tasks.forException(new ApiException(data.getIntExtra(EXTRA_STATUS_CODE, 0), "Sign-in failed"));
        }
        if (data == null || data.getStringExtra(EXTRA_ACCOUNT_ID) == null) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED, "Sign-in cancelled"));
        }
        List<String> granted = data.getStringArrayListExtra(EXTRA_SCOPES);
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ACCOUNT_ID),
                data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_DISPLAY_NAME),
                scopes(granted != null ? granted : Collections.<String>emptyList()));
        if (storage != null) {
            storage.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString("id", account.getId())
                    .putString("email", account.getEmail())
                    .putString("name", account.getDisplayName())
                    .putStringSet("scopes", new HashSet<>(granted != null ? granted : Collections.<String>emptyList()))
                    .apply();
        }
        return Tasks.forResult(account);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            return null;
        }
        return new GoogleSignInAccount(id, prefs.getString("email", null), prefs.getString("name", null),
                scopes(prefs.getStringSet("scopes", Collections.<String>emptySet())));
    }

    /** Whether the account granted every scope the extension implies. */
    public static boolean hasPermissions(GoogleSignInAccount account, GoogleSignInOptionsExtension extension) {
        if (account == null) {
            return false;
        }
        List<Scope> implied = extension.getImpliedScopes();
        return implied == null || account.grantedScopes.containsAll(implied);
    }

    static void forget(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }

    private static Set<Scope> scopes(Iterable<String> uris) {
        Set<Scope> set = new HashSet<>();
        for (String uri : uris) {
            set.add(new Scope(uri));
        }
        return set;
    }
}
