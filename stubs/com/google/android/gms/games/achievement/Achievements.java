// Stand-in for Google Play services (games), which no registry here serves: each player's unlocked
// achievements and incremental steps, kept in memory. The achievements screen is a plain intent.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Achievements {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    private final Map<String, Set<String>> unlocked = new HashMap<>();
    private final Map<String, Map<String, Integer>> steps = new HashMap<>();

    /**
     * Nothing is returned here or from setStepsImmediate, unlike the library, whose immediate
     * calls give back a PendingResult.
     */
    public synchronized void unlockImmediate(GoogleApiClient client, String achievementId) {
        String player = Games.signedIn(client).getPlayerId();
        if (!unlocked.containsKey(player)) unlocked.put(player, new HashSet<String>());
        unlocked.get(player).add(achievementId);
    }

    /** Steps never go down. */
    public synchronized void setStepsImmediate(GoogleApiClient client, String achievementId, int numSteps) {
        String player = Games.signedIn(client).getPlayerId();
        if (!steps.containsKey(player)) steps.put(player, new HashMap<String, Integer>());
        Integer old = steps.get(player).get(achievementId);
        if (old == null || numSteps > old) steps.get(player).put(achievementId, numSteps);
    }

    public synchronized boolean isUnlocked(String playerId, String achievementId) {
        return unlocked.containsKey(playerId) && unlocked.get(playerId).contains(achievementId);
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        Games.signedIn(client);
        return new Intent(ACTION_SHOW_ACHIEVEMENTS);
    }
}
