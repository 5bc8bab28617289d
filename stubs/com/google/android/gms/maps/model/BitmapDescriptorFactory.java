// Stand-in for Play services' com.google.android.gms.maps.model.BitmapDescriptorFactory (Play
// services is not served by any registry reached here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static final float HUE_RED = 0.0f;

    private BitmapDescriptorFactory() {
    }

    /**
     * The hue is ignored here; Play services tints the default marker with it.
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor();
    }
}
