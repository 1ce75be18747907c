package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in (Google Play services games): keeps the best score per leaderboard for its account
 * while it is the signed-in one, and gives the leaderboards screen's Intent (see Games).
 */
public final class LeaderboardsClient {
    private final Context context;
    private final GoogleSignInAccount account;

    LeaderboardsClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }

    public void submitScore(String leaderboardId, long score) {
        if (Games.signedIn(context, account)) {
            Games.submitScore(context, account.getId(), leaderboardId, score);
        }
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Games.screen(context, account, Games.leaderboardsIntent(context, account.getId()));
    }
}
