// Stand-in for Google Play services (games), which no registry here serves: an invitation to a
// match.
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.games.Player;

public class Invitation {
    private final String matchId;
    private final Player inviter;

    public Invitation(String matchId, Player inviter) {
        this.matchId = matchId;
        this.inviter = inviter;
    }

    public String getInvitationId() {
        return matchId;
    }

    public Player getInviter() {
        return inviter;
    }
}
