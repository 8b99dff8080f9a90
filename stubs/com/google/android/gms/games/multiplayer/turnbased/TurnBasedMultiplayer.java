// Stand-in for Google Play services (games), which no registry here serves. Turn-based matches are
// kept in memory with their participants, data and whose turn it is. A turn is told to the other
// participants' registered listeners; a participant with none, whose turn it now is, gets the
// match in the connection hint of its next sign-in, as a tapped notification would give it. The
// select-opponents and inbox screens are plain intents, answered as the Play Games screens answer.
package com.google.android.gms.games.multiplayer.turnbased;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBuffer;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TurnBasedMultiplayer {
    public static final String ACTION_SELECT_OPPONENTS = "com.google.android.gms.games.SELECT_OPPONENTS_TURN_BASED";
    public static final String ACTION_SHOW_INBOX = "com.google.android.gms.games.SHOW_MULTIPLAYER_INBOX";
    public static final String EXTRA_MIN_OPPONENTS = "min_opponents";
    public static final String EXTRA_MAX_OPPONENTS = "max_opponents";
    public static final String EXTRA_ALLOW_AUTOMATCH = "allow_automatch";

    private static class MatchRecord {
        String id;
        List<String> players = new ArrayList<>();
        Set<String> invited = new HashSet<>();
        Set<String> finished = new HashSet<>();
        byte[] data;
        int status = TurnBasedMatch.MATCH_STATUS_ACTIVE;
        String pending;
        int autoSlots;
    }

    private final Map<String, MatchRecord> matches = new LinkedHashMap<>();
    private final Map<GoogleApiClient, OnTurnBasedMatchUpdateReceivedListener> listeners = new HashMap<>();
    private final Map<String, String> hints = new HashMap<>();
    private int nextId = 1;

    public static class MatchResult implements Result {
        private final TurnBasedMatch match;
        private final Status status;

        MatchResult(TurnBasedMatch match, int statusCode) {
            this.match = match;
            this.status = new Status(statusCode);
        }

        public TurnBasedMatch getMatch() {
            return match;
        }

        public Status getStatus() {
            return status;
        }
    }

    public static class InitiateMatchResult extends MatchResult {
        InitiateMatchResult(TurnBasedMatch match, int statusCode) {
            super(match, statusCode);
        }
    }

    public static class UpdateMatchResult extends MatchResult {
        UpdateMatchResult(TurnBasedMatch match, int statusCode) {
            super(match, statusCode);
        }
    }

    public static class LoadMatchResult extends MatchResult {
        LoadMatchResult(TurnBasedMatch match, int statusCode) {
            super(match, statusCode);
        }
    }

    public static class CancelMatchResult implements Result {
        private final String matchId;
        private final Status status;

        CancelMatchResult(String matchId, int statusCode) {
            this.matchId = matchId;
            this.status = new Status(statusCode);
        }

        public String getMatchId() {
            return matchId;
        }

        public Status getStatus() {
            return status;
        }
    }

    public static class LoadMatchesResponse {
        private final DataBuffer<TurnBasedMatch> myTurnMatches;

        LoadMatchesResponse(List<TurnBasedMatch> myTurnMatches) {
            this.myTurnMatches = new DataBuffer<>(myTurnMatches);
        }

        public DataBuffer<TurnBasedMatch> getMyTurnMatches() {
            return myTurnMatches;
        }
    }

    public static class LoadMatchesResult implements Result {
        private final LoadMatchesResponse matches;

        LoadMatchesResult(LoadMatchesResponse matches) {
            this.matches = matches;
        }

        public Status getStatus() {
            return new Status(GamesStatusCodes.STATUS_OK);
        }

        public LoadMatchesResponse getMatches() {
            return matches;
        }

        public void release() {
            matches.getMyTurnMatches().close();
        }
    }

    public PendingResult<InitiateMatchResult> createMatch(GoogleApiClient client, TurnBasedMatchConfig config) {
        String me = Games.signedIn(client).getPlayerId();
        MatchRecord m;
        List<Runnable> news = new ArrayList<>();
        synchronized (this) {
            m = new MatchRecord();
            m.id = "match" + nextId++;
            m.players.add(me);
            m.pending = TurnBasedMatch.participantIdOf(me);
            if (config.autoMatchCriteria != null)
                m.autoSlots = config.autoMatchCriteria.getInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
            for (String p : config.invitedPlayers) {
                if (m.players.contains(p)) continue;
                m.players.add(p);
                m.invited.add(p);
                final Invitation invitation = new Invitation(m.id, Games.signedIn(client));
                for (final OnInvitationReceivedListener l : Games.Invitations.invite(p, invitation))
                    news.add(() -> l.onInvitationReceived(invitation));
            }
            matches.put(m.id, m);
        }
        postAll(news);
        return new PendingResult<>(new InitiateMatchResult(view(m.id, me), GamesStatusCodes.STATUS_OK));
    }

    public PendingResult<UpdateMatchResult> takeTurn(GoogleApiClient client, String matchId, byte[] matchData,
                                                     String pendingParticipantId) {
        String me = Games.signedIn(client).getPlayerId();
        int code;
        synchronized (this) {
            MatchRecord m = matches.get(matchId);
            code = myTurnCode(m, me);
            if (code == GamesStatusCodes.STATUS_OK) {
                if (pendingParticipantId == null && m.autoSlots > 0) {
                    // No player ever fills an auto-match slot here, so the match stays
                    // auto-matching with no one pending; the library's service seats a matched
                    // player, who then gets the turn.
                    m.status = TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING;
                } else if (pendingParticipantId == null || !participantIds(m).contains(pendingParticipantId)) {
                    code = GamesStatusCodes.STATUS_INTERNAL_ERROR;
                }
                if (code == GamesStatusCodes.STATUS_OK) {
                    accept(m, me);
                    m.data = matchData == null ? null : matchData.clone();
                    m.pending = pendingParticipantId;
                }
            }
        }
        if (code == GamesStatusCodes.STATUS_OK) tellOthers(matchId, me);
        return new PendingResult<>(new UpdateMatchResult(view(matchId, me), code));
    }

    public PendingResult<UpdateMatchResult> finishMatch(GoogleApiClient client, String matchId) {
        String me = Games.signedIn(client).getPlayerId();
        int code;
        boolean ended = false;
        synchronized (this) {
            MatchRecord m = matches.get(matchId);
            if (m != null && m.status == TurnBasedMatch.MATCH_STATUS_COMPLETE && m.players.contains(me)) {
                code = GamesStatusCodes.STATUS_OK;
            } else {
                code = myTurnCode(m, me);
                if (code == GamesStatusCodes.STATUS_OK) {
                    m.status = TurnBasedMatch.MATCH_STATUS_COMPLETE;
                    m.pending = null;
                    ended = true;
                }
            }
            if (code == GamesStatusCodes.STATUS_OK) m.finished.add(me);
        }
        if (ended) tellOthers(matchId, me);
        return new PendingResult<>(new UpdateMatchResult(view(matchId, me), code));
    }

    public PendingResult<CancelMatchResult> cancelMatch(GoogleApiClient client, String matchId) {
        String me = Games.signedIn(client).getPlayerId();
        int code = GamesStatusCodes.STATUS_MULTIPLAYER_ERROR_INACTIVE_MATCH;
        synchronized (this) {
            MatchRecord m = matches.get(matchId);
            if (m != null && m.players.contains(me) && (m.status == TurnBasedMatch.MATCH_STATUS_ACTIVE
                    || m.status == TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING)) {
                m.status = TurnBasedMatch.MATCH_STATUS_CANCELED;
                m.pending = null;
                code = GamesStatusCodes.STATUS_OK;
            }
        }
        if (code == GamesStatusCodes.STATUS_OK) tellOthers(matchId, me);
        return new PendingResult<>(new CancelMatchResult(matchId, code));
    }

    public PendingResult<LoadMatchResult> loadMatch(GoogleApiClient client, String matchId) {
        String me = Games.signedIn(client).getPlayerId();
        int code = GamesStatusCodes.STATUS_MULTIPLAYER_ERROR_INACTIVE_MATCH;
        synchronized (this) {
            MatchRecord m = matches.get(matchId);
            if (m != null && m.players.contains(me)) {
                accept(m, me);
                code = GamesStatusCodes.STATUS_OK;
            }
        }
        return new PendingResult<>(new LoadMatchResult(view(matchId, me), code));
    }

    public synchronized PendingResult<LoadMatchesResult> loadMatchesByStatus(GoogleApiClient client, int[] turnStatuses) {
        String me = Games.signedIn(client).getPlayerId();
        List<TurnBasedMatch> myTurn = new ArrayList<>();
        for (int s : turnStatuses) {
            // Only my-turn matches are gathered here, and other turn statuses are skipped; the
            // library also fills the invitations, their-turn and completed lists of the response.
            if (s != TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN) continue;
            for (MatchRecord m : matches.values()) {
                TurnBasedMatch v = view(m.id, me);
                if (m.players.contains(me) && m.status == TurnBasedMatch.MATCH_STATUS_ACTIVE
                        && v.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN) myTurn.add(v);
            }
        }
        return new PendingResult<>(new LoadMatchesResult(new LoadMatchesResponse(myTurn)));
    }

    public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers, boolean allowAutomatch) {
        Games.signedIn(client);
        return new Intent(ACTION_SELECT_OPPONENTS).putExtra(EXTRA_MIN_OPPONENTS, minPlayers)
                .putExtra(EXTRA_MAX_OPPONENTS, maxPlayers).putExtra(EXTRA_ALLOW_AUTOMATCH, allowAutomatch);
    }

    public Intent getInboxIntent(GoogleApiClient client) {
        Games.signedIn(client);
        return new Intent(ACTION_SHOW_INBOX);
    }

    public synchronized void registerMatchUpdateListener(GoogleApiClient client, OnTurnBasedMatchUpdateReceivedListener listener) {
        Games.signedIn(client);
        listeners.put(client, listener);
    }

    public synchronized void unregister(GoogleApiClient client) {
        listeners.remove(client);
    }

    /** The match waiting for playerId's turn that no listener of it was told of, as a hint. */
    public synchronized Bundle takeConnectionHint(com.google.android.gms.games.Player player) {
        String matchId = hints.remove(player.getPlayerId());
        if (matchId == null) return null;
        Bundle hint = new Bundle();
        hint.putParcelable(Multiplayer.EXTRA_TURN_BASED_MATCH, view(matchId, player.getPlayerId()));
        return hint;
    }

    /** The match as viewer sees it now, or null when there is no such match. */
    public synchronized TurnBasedMatch view(String matchId, String viewer) {
        MatchRecord m = matches.get(matchId);
        if (m == null) return null;
        int turn;
        if (m.status == TurnBasedMatch.MATCH_STATUS_COMPLETE)
            turn = m.finished.contains(viewer) ? TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE : TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN;
        else if (m.status != TurnBasedMatch.MATCH_STATUS_ACTIVE && m.status != TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING)
            turn = TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE;
        else if (m.invited.contains(viewer))
            turn = TurnBasedMatch.MATCH_TURN_STATUS_INVITED;
        else if (TurnBasedMatch.participantIdOf(viewer).equals(m.pending))
            turn = TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN;
        else
            turn = TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN;
        return new TurnBasedMatch(m.id, viewer, m.players, m.data, m.status, turn, m.autoSlots);
    }

    private int myTurnCode(MatchRecord m, String me) {
        if (m == null || !m.players.contains(me) || m.status != TurnBasedMatch.MATCH_STATUS_ACTIVE)
            return GamesStatusCodes.STATUS_MULTIPLAYER_ERROR_INACTIVE_MATCH;
        if (!TurnBasedMatch.participantIdOf(me).equals(m.pending)) return GamesStatusCodes.STATUS_INTERNAL_ERROR;
        return GamesStatusCodes.STATUS_OK;
    }

    private static List<String> participantIds(MatchRecord m) {
        List<String> ids = new ArrayList<>();
        for (String p : m.players) ids.add(TurnBasedMatch.participantIdOf(p));
        return ids;
    }

    private void accept(MatchRecord m, String player) {
        if (m.invited.remove(player)) Games.Invitations.accept(player, m.id);
    }

    private void tellOthers(String matchId, String actor) {
        List<Runnable> news = new ArrayList<>();
        synchronized (this) {
            MatchRecord m = matches.get(matchId);
            for (String p : m.players) {
                if (p.equals(actor)) continue;
                final TurnBasedMatch v = view(matchId, p);
                boolean heard = false;
                for (Map.Entry<GoogleApiClient, OnTurnBasedMatchUpdateReceivedListener> e : listeners.entrySet()) {
                    if (e.getKey().isSignedInAs(p)) {
                        final OnTurnBasedMatchUpdateReceivedListener l = e.getValue();
                        news.add(() -> l.onTurnBasedMatchReceived(v));
                        heard = true;
                    }
                }
                if (!heard && v.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN) hints.put(p, matchId);
            }
        }
        postAll(news);
    }

    private static void postAll(List<Runnable> news) {
        Handler main = new Handler(Looper.getMainLooper());
        for (Runnable r : news) main.post(r);
    }
}
