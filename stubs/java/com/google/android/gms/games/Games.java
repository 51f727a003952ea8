package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Play Games services' Games entry point: the player's Play Games sign-in (static,
 * signed out by default), and the leaderboards and achievements kept for this device. The calls
 * need a connected client, as the real ones do.
 */
public class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Achievements Achievements = new Achievements();

    private static boolean m_isPlayerSignedIn = false;

    /** Host-facing: the player signs in to / out of Play Games (what the sign-in screen's user does). */
    public static void setPlayerSignedIn(boolean signedIn) {
        Log.i("Games", "setPlayerSignedIn(" + signedIn + ")");
        m_isPlayerSignedIn = signedIn;
    }

    /** Read by GoogleApiClient.connect(). */
    public static boolean isPlayerSignedIn() {
        return m_isPlayerSignedIn;
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    /** Scores are kept per leaderboard; the best one stays. */
    public static class Leaderboards {
        private final Map<String, Long> m_bestScores = new HashMap<>();

        private Leaderboards() {
        }

        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            checkConnected(client);
            Log.i("Leaderboards", "getLeaderboardIntent(" + leaderboardId + ")");
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                    .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
        }

        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            checkConnected(client);
            Log.i("Leaderboards", "getAllLeaderboardsIntent()");
            return new Intent("com.google.android.gms.games.SHOW_ALL_LEADERBOARDS");
        }

        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            checkConnected(client);
            Long best = m_bestScores.get(leaderboardId);
            if (best == null || score > best) {
                best = score;
                m_bestScores.put(leaderboardId, best);
            }
            Log.i("Leaderboards", "submitScore(" + leaderboardId + ", " + score + ") best=" + best);
        }
    }

    /** Unlocked achievement ids are kept. */
    public static class Achievements {
        private final Set<String> m_unlocked = new HashSet<>();

        private Achievements() {
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            checkConnected(client);
            Log.i("Achievements", "getAchievementsIntent()");
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }

        public void unlock(GoogleApiClient client, String achievementId) {
            checkConnected(client);
            boolean isNew = m_unlocked.add(achievementId);
            Log.i("Achievements", "unlock(" + achievementId + ")" + (isNew ? "" : ": already unlocked"));
        }
    }
}
