package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Play Games services (no games service is rebuilt). Each account's unlocked
 * achievements and best score per leaderboard (the highest) are kept in the app's preferences.
 * The screens are Intents that carry what they show: the achievements screen the unlocked ids
 * (EXTRA_ACHIEVEMENTS), the leaderboards screen the best scores by leaderboard id
 * (EXTRA_BEST_SCORES). A client whose account is no longer the signed-in one records nothing and
 * its screens fail with SIGN_IN_REQUIRED. The older calls through a GoogleApiClient (Achievements,
 * Leaderboards) act for the signed-in account and need the client connected.
 */
public final class Games {
    private Games() {}

    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Scope SCOPE_GAMES_LITE = new Scope("https://www.googleapis.com/auth/games_lite");
    public static final Api<GamesOptions> API = new Api<>("Games.API");

    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    public static final String ACTION_VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";
    public static final String ACTION_PLAYER_SEARCH = "com.google.android.gms.games.PLAYER_SEARCH";
    public static final String EXTRA_ACHIEVEMENTS = "games.achievements";
    public static final String EXTRA_BEST_SCORES = "games.best_scores";

    public static final class GamesOptions {
        private GamesOptions() {}

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private Builder() {}

            public GamesOptions build() {
                return new GamesOptions();
            }
        }
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(activity.getApplicationContext(), account);
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(activity.getApplicationContext(), account);
    }

    public static EventsClient getEventsClient(Activity activity, GoogleSignInAccount account) {
        return new EventsClient();
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(activity.getApplicationContext(), account);
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }

    /** The older achievements calls. */
    public static final class Achievements {
        private Achievements() {}

        public static void unlock(GoogleApiClient client, String id) {
            Games.unlock(client.getContext(), accountOf(client), id);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return achievementsIntent(client.getContext(), accountOf(client));
        }
    }

    /** The older leaderboards calls. */
    public static final class Leaderboards {
        private Leaderboards() {}

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Games.submitScore(client.getContext(), accountOf(client), leaderboardId, score);
        }

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return leaderboardsIntent(client.getContext(), accountOf(client));
        }
    }

    private static String accountOf(GoogleApiClient client) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(client.getContext());
        if (!client.isConnected() || account == null) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return account.getId();
    }

    static boolean signedIn(Context context, GoogleSignInAccount account) {
        GoogleSignInAccount last = GoogleSignIn.getLastSignedInAccount(context);
        return last != null && last.getId().equals(account.getId());
    }

    static Task<Intent> screen(Context context, GoogleSignInAccount account, Intent intent) {
        if (!signedIn(context, account)) {
            return Tasks.forException(new ApiException(GoogleSignIn.SIGN_IN_REQUIRED, "Sign in required"));
        }
        return Tasks.forResult(intent);
    }

    private static SharedPreferences data(Context context, String accountId) {
        return context.getSharedPreferences("gms.games." + accountId, Context.MODE_PRIVATE);
    }

    static void unlock(Context context, String accountId, String achievementId) {
        SharedPreferences prefs = data(context, accountId);
        Set<String> unlocked = new HashSet<>(prefs.getStringSet("achievements", Collections.<String>emptySet()));
        // Any id string is stored, with no check against the achievements the game has set up,
        // which the Play Games service would make.
        unlocked.add(achievementId);
        prefs.edit().putStringSet("achievements", unlocked).apply();
    }

    static void submitScore(Context context, String accountId, String leaderboardId, long score) {
        SharedPreferences prefs = data(context, accountId);
        String key = "score." + leaderboardId;
        // Only a higher score replaces the kept one, and only one best per leaderboard is kept. A
        // Play Games leaderboard can instead rank lower scores as better and keeps daily and
        // weekly bests too. Any leaderboard id is accepted.
        if (!prefs.contains(key) || prefs.getLong(key, 0) < score) {
            prefs.edit().putLong(key, score).apply();
        }
    }

    static Intent achievementsIntent(Context context, String accountId) {
        ArrayList<String> unlocked = new ArrayList<>(data(context, accountId).getStringSet("achievements", Collections.<String>emptySet()));
        Collections.sort(unlocked);
        return new Intent(ACTION_VIEW_ACHIEVEMENTS).putStringArrayListExtra(EXTRA_ACHIEVEMENTS, unlocked);
    }

    static Intent leaderboardsIntent(Context context, String accountId) {
        Bundle best = new Bundle();
        for (Map.Entry<String, ?> entry : data(context, accountId).getAll().entrySet()) {
            if (entry.getKey().startsWith("score.")) {
                best.putLong(entry.getKey().substring("score.".length()), (Long) entry.getValue());
            }
        }
        return new Intent(ACTION_VIEW_LEADERBOARDS).putExtra(EXTRA_BEST_SCORES, best);
    }
}
