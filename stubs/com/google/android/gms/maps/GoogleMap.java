// Stand-in for Play services' com.google.android.gms.maps.GoogleMap (Play services is not served by
// any registry reached here; there is no map renderer): keeps the camera and the markers it is
// given and tells its fragment to show them again after each change.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final Runnable onChange;
    private final SupportMapFragment fragment;
    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);

    GoogleMap(Runnable onChange, SupportMapFragment fragment) {
        this.onChange = onChange;
        this.fragment = fragment;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        onChange.run();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Returns nothing here, unlike Play services, which gives back the added Marker.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
        onChange.run();
    }

    // As on a device, the my-location layer needs a location permission; there is no renderer, so
    // no layer to draw.
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && fragment.getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && fragment.getActivity().checkSelfPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // One line for the camera ("lat, lng zoom z"), then one per marker ("title (lat, lng)").
    String describe() {
        StringBuilder text = new StringBuilder()
                .append(camera.target.latitude).append(", ").append(camera.target.longitude)
                .append(" zoom ").append(camera.zoom);
        for (MarkerOptions marker : markers) {
            text.append('\n').append(marker.getTitle()).append(" (")
                    .append(marker.getPosition().latitude).append(", ")
                    .append(marker.getPosition().longitude).append(')');
        }
        return text.toString();
    }
}
