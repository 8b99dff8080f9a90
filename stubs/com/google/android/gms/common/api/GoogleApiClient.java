// Stand-in for Google Play services (common), which no registry here serves. There is no account
// service here: connect() signs in the machine's local player (Games.setLocalPlayer chooses who
// that is) and tells the callbacks on the main looper; the client keeps that player until it
// disconnects.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final List<ConnectionCallbacks> callbacks;
    private Player player;
    private boolean connecting;

    GoogleApiClient(List<ConnectionCallbacks> callbacks) {
        this.callbacks = callbacks;
    }

    /** The signed-in player, or null while disconnected. */
    public Player getPlayer() {
        return player;
    }

    /** True while this client is signed in as playerId. */
    public boolean isSignedInAs(String playerId) {
        return player != null && player.getPlayerId().equals(playerId);
    }

    public void connect() {
        if (player != null || connecting) return;
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!connecting) return;
                connecting = false;
                player = Games.getLocalPlayer();
                Bundle hint = Games.TurnBasedMultiplayer.takeConnectionHint(player);
                for (ConnectionCallbacks c : new ArrayList<>(callbacks)) c.onConnected(hint);
            }
        });
    }

    public void disconnect() {
        connecting = false;
        player = null;
        Games.TurnBasedMultiplayer.unregister(this);
        Games.Invitations.unregister(this);
    }

    public boolean isConnected() {
        return player != null;
    }

    public static class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        /**
         * The listener is dropped here, so no connection failure is ever reported; the library
         * calls it when connect() fails.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * Apis and scopes are ignored here, so every client reaches all the games calls; the
         * library's client connects only the APIs that were added.
         */
        public Builder addApi(Object api) {
            return this;
        }

        public Builder addScope(Object scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(callbacks);
        }
    }
}
