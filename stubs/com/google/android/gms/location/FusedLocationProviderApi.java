// Stand-in for Play services' com.google.android.gms.location.FusedLocationProviderApi (Play
// services is not served by any registry reached here): the last location is the newest last-known
// fix among the framework LocationManager's providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedHashSet;
import java.util.Set;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    // Returns null when no provider has a fix.
    public Location getLastLocation(GoogleApiClient client) {
        // Whether the client is connected is ignored here; Play services throws when it is not.
        LocationManager manager =
                (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Set<String> providers = new LinkedHashSet<>();
        providers.add(LocationManager.GPS_PROVIDER);
        providers.addAll(manager.getProviders(true));
        Location best = null;
        for (String provider : providers) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
