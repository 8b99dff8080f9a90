// Stand-in for Google Play services (games), which no registry here serves. Each leaderboard keeps
// each player's best submitted score: lowest on the two best-score boards (the app's ids
// lb_mejor_puntuacion and lb_mejor_puntuacion_cpu), highest on every other board, which receive
// running totals. A player-centred load gives back the signed-in player's own entry. The
// leaderboard screens are plain intents.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBuffer;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";

    private static final List<String> LOWER_IS_BETTER = Arrays.asList("lb_mejor_puntuacion", "lb_mejor_puntuacion_cpu");

    private final Map<String, Map<String, Long>> boards = new HashMap<>();

    public static class LoadScoresResult implements Result {
        private final DataBuffer<LeaderboardScore> scores;

        LoadScoresResult(List<LeaderboardScore> scores) {
            this.scores = new DataBuffer<>(scores);
        }

        public Status getStatus() {
            return new Status(GamesStatusCodes.STATUS_OK);
        }

        public DataBuffer<LeaderboardScore> getScores() {
            return scores;
        }
    }

    /**
     * Here span, collection and forceReload are ignored and other players' entries are never
     * included; the library filters by time span and by public or social collection, and returns
     * up to maxResults neighbours around the player.
     */
    public synchronized PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client,
            String leaderboardId, int span, int collection, int maxResults, boolean forceReload) {
        Player player = Games.signedIn(client);
        List<LeaderboardScore> scores = new ArrayList<>();
        Map<String, Long> board = boards.get(leaderboardId);
        if (board != null && board.containsKey(player.getPlayerId()) && maxResults > 0)
            scores.add(new LeaderboardScore(player, board.get(player.getPlayerId())));
        return new PendingResult<>(new LoadScoresResult(scores));
    }

    /**
     * Nothing is returned here, unlike the library, whose submitScoreImmediate gives back a
     * PendingResult of the submission.
     */
    public synchronized void submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
        Player player = Games.signedIn(client);
        if (!boards.containsKey(leaderboardId)) boards.put(leaderboardId, new HashMap<String, Long>());
        Long held = boards.get(leaderboardId).get(player.getPlayerId());
        if (held == null || (LOWER_IS_BETTER.contains(leaderboardId) ? score < held : score > held))
            boards.get(leaderboardId).put(player.getPlayerId(), score);
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        Games.signedIn(client);
        return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        Games.signedIn(client);
        return new Intent(ACTION_SHOW_LEADERBOARDS);
    }
}
