// Stand-in for Google Play services (ads), which no registry here serves: an ad request, which
// nothing here fills.
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    public static class Builder {
        /**
         * The device id is dropped here, unlike the library's builder, which records it so that
         * the device gets test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
