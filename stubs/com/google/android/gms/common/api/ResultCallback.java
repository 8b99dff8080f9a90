// Stand-in for Google Play services (common), which no registry here serves.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
