// Stand-in for Google Play services (games), which no registry here serves: who a new match
// invites and how many it auto-matches.
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a new match's invited player ids and auto-match bundle as package fields for the match
 * service to read.
 */
public class TurnBasedMatchConfig {
    final List<String> invitedPlayers;
    final Bundle autoMatchCriteria;

    TurnBasedMatchConfig(List<String> invitedPlayers, Bundle autoMatchCriteria) {
        this.invitedPlayers = invitedPlayers;
        this.autoMatchCriteria = autoMatchCriteria;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final List<String> invitedPlayers = new ArrayList<>();
        private Bundle autoMatchCriteria;

        public Builder addInvitedPlayers(ArrayList<String> playerIds) {
            if (playerIds != null) invitedPlayers.addAll(playerIds);
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle criteria) {
            autoMatchCriteria = criteria;
            return this;
        }

        public TurnBasedMatchConfig build() {
            return new TurnBasedMatchConfig(invitedPlayers, autoMatchCriteria);
        }
    }
}
