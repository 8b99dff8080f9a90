// Stand-in for Google Play services (ads), which no registry here serves: the listener that
// InterstitialAd calls.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
