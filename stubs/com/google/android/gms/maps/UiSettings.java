// Stand-in for Play services' com.google.android.gms.maps.UiSettings (Play services is not served by
// any registry reached here).
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    // there is no renderer, so no my-location button to show or hide
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
