// Stand-in for Google Play services (common), which no registry here serves: what every call
// result carries.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
