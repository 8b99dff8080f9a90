// Stand-in for Google Play services (games), which no registry here serves: the player a client
// signed in.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {
    public Player getCurrentPlayer(GoogleApiClient client) {
        return Games.signedIn(client);
    }

    public String getCurrentPlayerId(GoogleApiClient client) {
        return Games.signedIn(client).getPlayerId();
    }
}
