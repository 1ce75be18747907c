package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in (Google Play services games): unlocks achievements for its account while it is the
 * signed-in one, and gives the achievements screen's Intent (see Games).
 */
public final class AchievementsClient {
    private final Context context;
    private final GoogleSignInAccount account;

    AchievementsClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }

    public void unlock(String id) {
        if (Games.signedIn(context, account)) {
            Games.unlock(context, account.getId(), id);
        }
    }

    public Task<Intent> getAchievementsIntent() {
        return Games.screen(context, account, Games.achievementsIntent(context, account.getId()));
    }
}
