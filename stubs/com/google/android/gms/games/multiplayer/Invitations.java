// Stand-in for Google Play services (games), which no registry here serves. A player invited to a
// match holds an invitation until that player first loads the match or takes a turn in it.
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBuffer;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Invitations {
    private final Map<String, List<Invitation>> pending = new HashMap<>();
    private final Map<GoogleApiClient, OnInvitationReceivedListener> listeners = new HashMap<>();

    public static class LoadInvitationsResult implements Result {
        private final DataBuffer<Invitation> invitations;

        LoadInvitationsResult(List<Invitation> invitations) {
            this.invitations = new DataBuffer<>(invitations);
        }

        public Status getStatus() {
            return new Status(GamesStatusCodes.STATUS_OK);
        }

        public DataBuffer<Invitation> getInvitations() {
            return invitations;
        }

        public void release() {
            invitations.close();
        }
    }

    public synchronized PendingResult<LoadInvitationsResult> loadInvitations(GoogleApiClient client) {
        List<Invitation> mine = pending.get(Games.signedIn(client).getPlayerId());
        return new PendingResult<>(new LoadInvitationsResult(mine == null ? new ArrayList<Invitation>() : mine));
    }

    public synchronized void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
        Games.signedIn(client);
        listeners.put(client, listener);
    }

    public synchronized void unregister(GoogleApiClient client) {
        listeners.remove(client);
    }

    /** Called by the match service when a match names playerId; returns the listeners to tell. */
    public synchronized List<OnInvitationReceivedListener> invite(String playerId, Invitation invitation) {
        if (!pending.containsKey(playerId)) pending.put(playerId, new ArrayList<Invitation>());
        pending.get(playerId).add(invitation);
        return listenersOf(playerId);
    }

    /** Called by the match service when playerId accepts; true when an invitation was pending. */
    public synchronized boolean accept(String playerId, String matchId) {
        List<Invitation> mine = pending.get(playerId);
        if (mine == null) return false;
        for (Invitation i : mine) {
            if (i.getInvitationId().equals(matchId)) {
                mine.remove(i);
                return true;
            }
        }
        return false;
    }

    private List<OnInvitationReceivedListener> listenersOf(String playerId) {
        List<OnInvitationReceivedListener> found = new ArrayList<>();
        for (Map.Entry<GoogleApiClient, OnInvitationReceivedListener> e : listeners.entrySet()) {
            if (e.getKey().isSignedInAs(playerId))
                found.add(e.getValue());
        }
        return found;
    }
}
