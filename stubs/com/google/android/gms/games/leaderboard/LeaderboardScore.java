// Stand-in for Google Play services (games), which no registry here serves: one player's entry on
// a leaderboard.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {
    private final Player holder;
    private final long rawScore;

    LeaderboardScore(Player holder, long rawScore) {
        this.holder = holder;
        this.rawScore = rawScore;
    }

    public Player getScoreHolder() {
        return holder;
    }

    public long getRawScore() {
        return rawScore;
    }
}
