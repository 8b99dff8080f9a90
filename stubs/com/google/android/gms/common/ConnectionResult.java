// Stand-in for Google Play services (common), which no registry here serves: why a connection
// failed, with the screen that can resolve it, if any.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

public class ConnectionResult {
    private final Intent resolution;

    public ConnectionResult(Intent resolution) {
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) {
        // This starts the activity even when there is no resolution; the library's method starts
        // nothing in that case.
        activity.startActivityForResult(resolution, requestCode);
    }
}
