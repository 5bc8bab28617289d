// Stand-in for Play services' com.google.android.gms.location.LocationServices (Play services is not
// served by any registry reached here): the fused location API answered by the device's own
// LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
