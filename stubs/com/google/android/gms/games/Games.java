// Stand-in for Google Play services (games), which no registry here serves. Its APIs keep their
// data in memory for the whole process, so two activities signed in as different local players
// share one leaderboard, achievement and match service, as two devices would share the real one.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

public final class Games {
    public static final Object API = new Object();
    public static final Object SCOPE_GAMES = new Object();
    public static final String EXTRA_PLAYER_IDS = "players";

    public static final Players Players = new Players();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Achievements Achievements = new Achievements();
    public static final TurnBasedMultiplayer TurnBasedMultiplayer = new TurnBasedMultiplayer();
    public static final Invitations Invitations = new Invitations();

    private static Player localPlayer = new Player("local", "Jugador");

    private Games() {
    }

    /** Chooses who the next connect() on this machine signs in. */
    public static synchronized void setLocalPlayer(String playerId, String displayName) {
        localPlayer = new Player(playerId, displayName);
    }

    public static synchronized Player getLocalPlayer() {
        return localPlayer;
    }

    /** The client's player; calls need a signed-in client. */
    public static Player signedIn(GoogleApiClient client) {
        Player player = client.getPlayer();
        if (player == null) throw new SecurityException("Not signed in");
        return player;
    }

    public static void signOut(GoogleApiClient client) {
        client.disconnect();
    }
}
