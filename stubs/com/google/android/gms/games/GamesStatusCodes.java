// Stand-in for Google Play services (games), which no registry here serves: the status codes the
// calls end with.
package com.google.android.gms.games;

public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
    public static final int STATUS_INTERNAL_ERROR = 1;
    public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;
    public static final int STATUS_NETWORK_ERROR_OPERATION_DEFERRED = 5;
    public static final int STATUS_NETWORK_ERROR_OPERATION_FAILED = 6;
    public static final int STATUS_MULTIPLAYER_ERROR_NOT_TRUSTED_TESTER = 6001;
    public static final int STATUS_MATCH_ERROR_ALREADY_REMATCHED = 6505;
    public static final int STATUS_MULTIPLAYER_ERROR_INACTIVE_MATCH = 6500;
    public static final int STATUS_MATCH_ERROR_LOCALLY_MODIFIED = 6507;

    private GamesStatusCodes() {
    }
}
