/*
 * Hands the player search Intent to Games.screen, together with this client's context and account.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

/** Stand-in (Google Play services games): gives the player search screen's Intent. */
public final class PlayersClient {
    private final Context context;
    private final GoogleSignInAccount account;

    PlayersClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }

    public Task<Intent> getPlayerSearchIntent() {
        return Games.screen(context, account, new Intent(Games.ACTION_PLAYER_SEARCH));
    }
}
