// Stand-in for Play services' com.google.android.gms.maps.model.BitmapDescriptor (Play services is
// not served by any registry reached here): a marker icon, here just its hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
