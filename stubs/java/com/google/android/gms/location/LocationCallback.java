// Stands in for Google Play services' LocationCallback (play-services-location), which needs the
// Play services app on the device. FusedLocationProviderClient calls it with fixes from Android's
// LocationManager.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
