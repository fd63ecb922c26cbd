// Stands in for Google Play services' LocationRequest (play-services-location), which needs the
// Play services app on the device. It only carries the interval that FusedLocationProviderClient
// passes on to Android's LocationManager; the priority the app sets is not kept (every enabled
// provider is asked).
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /** One hour, the default of the real LocationRequest.create(). */
    private long interval = 3600000L;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
