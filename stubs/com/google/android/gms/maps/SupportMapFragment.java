// Stand-in for Play services' com.google.android.gms.maps.SupportMapFragment (Play services is not
// served by any registry reached here; there is no map renderer): its view is a plain text that
// shows where the camera is and the title of each marker.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap(new Runnable() {
        @Override
        public void run() {
            show();
        }
    }, this);
    private TextView mapView;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new TextView(inflater.getContext());
        mapView.setBackgroundColor(Color.rgb(232, 240, 226));
        mapView.setTextColor(Color.DKGRAY);
        mapView.setPadding(16, 16, 16, 16);
        show();
        return mapView;
    }

    @Override
    public void onDestroyView() {
        mapView = null;
        super.onDestroyView();
    }

    // The map is handed over one frame later, as a map gets ready after it is laid out.
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        }, 16);
    }

    private void show() {
        if (mapView != null) {
            mapView.setText(map.describe());
        }
    }
}
