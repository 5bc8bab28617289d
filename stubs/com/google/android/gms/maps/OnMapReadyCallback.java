// Stand-in for Play services' com.google.android.gms.maps.OnMapReadyCallback (Play services is not
// served by any registry reached here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
