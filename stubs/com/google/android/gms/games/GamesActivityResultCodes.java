// Stand-in for Google Play services (games), which no registry here serves: the result code a
// Play Games screen gives back when the client must reconnect.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    private GamesActivityResultCodes() {
    }
}
