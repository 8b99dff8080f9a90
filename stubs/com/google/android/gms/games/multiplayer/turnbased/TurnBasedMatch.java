// Stand-in for Google Play services (games), which no registry here serves: a match as one
// participant sees it at one moment. Parcelled, it keeps its match id and viewer, and comes back
// as the service's current view of that match.
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.List;

/**
 * One player's fixed view of a match; the constructor copies the player list and data, so later
 * changes by the caller don't reach it.
 */
public class TurnBasedMatch implements Parcelable {
    public static final int MATCH_STATUS_AUTO_MATCHING = 0;
    public static final int MATCH_STATUS_ACTIVE = 1;
    public static final int MATCH_STATUS_COMPLETE = 2;
    public static final int MATCH_STATUS_EXPIRED = 3;
    public static final int MATCH_STATUS_CANCELED = 4;

    public static final int MATCH_TURN_STATUS_INVITED = 0;
    public static final int MATCH_TURN_STATUS_MY_TURN = 1;
    public static final int MATCH_TURN_STATUS_THEIR_TURN = 2;
    public static final int MATCH_TURN_STATUS_COMPLETE = 3;

    private final String matchId;
    private final String viewerId;
    private final List<String> playerIds;
    private final byte[] data;
    private final int status;
    private final int turnStatus;
    private final int availableAutoMatchSlots;

    TurnBasedMatch(String matchId, String viewerId, List<String> playerIds, byte[] data, int status,
                   int turnStatus, int availableAutoMatchSlots) {
        this.matchId = matchId;
        this.viewerId = viewerId;
        this.playerIds = new ArrayList<>(playerIds);
        this.data = data == null ? null : data.clone();
        this.status = status;
        this.turnStatus = turnStatus;
        this.availableAutoMatchSlots = availableAutoMatchSlots;
    }

    static String participantIdOf(String playerId) {
        return "p_" + playerId;
    }

    public String getMatchId() {
        return matchId;
    }

    public byte[] getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public int getTurnStatus() {
        return turnStatus;
    }

    /** The participant id of playerId in this match, or null when the player takes no part. */
    public String getParticipantId(String playerId) {
        return playerIds.contains(playerId) ? participantIdOf(playerId) : null;
    }

    public ArrayList<String> getParticipantIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (String p : playerIds) ids.add(participantIdOf(p));
        return ids;
    }

    public int getAvailableAutoMatchSlots() {
        return availableAutoMatchSlots;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(matchId);
        out.writeString(viewerId);
    }

    /**
     * Unlike the real class, a round trip does not restore what was written: data or status
     * changed meanwhile come back changed.
     */
    public static final Creator<TurnBasedMatch> CREATOR = new Creator<TurnBasedMatch>() {
        public TurnBasedMatch createFromParcel(Parcel in) {
            return Games.TurnBasedMultiplayer.view(in.readString(), in.readString());
        }

        public TurnBasedMatch[] newArray(int size) {
            return new TurnBasedMatch[size];
        }
    };
}
