// Stand-in for Google Maps (no renderer here): markers and camera, written as text into the fragment's view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the Maps SDK, which draws a map, this writes the markers, the camera and the zoom-control
 * state as text lines into the TextView given to setView, and redraws them after each change;
 * nothing is shown before setView is called.
 */
public class GoogleMap {
    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings(this);
    private CameraUpdate camera;
    private TextView view;

    GoogleMap() {
    }

    void setView(TextView view) {
        this.view = view;
        render();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), options.getTitle(), new Runnable() {
            @Override
            public void run() {
                render();
            }
        });
        markers.add(marker);
        render();
        return marker;
    }

    public void clear() {
        markers.clear();
        render();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        render();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // Shows what the map would: every marker, the camera and the zoom controls.
    void render() {
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (Marker marker : markers) {
            text.append("Маркер: ").append(marker.getTitle()).append(" (").append(place(marker.getPosition())).append(")");
            if (marker.isInfoWindowShown()) {
                text.append(", подпись показана");
            }
            text.append('\n');
        }
        if (camera != null) {
            text.append("Камера: (").append(place(camera.target)).append("), масштаб ").append(camera.zoom).append('\n');
        }
        if (uiSettings.isZoomControlsEnabled()) {
            text.append("Кнопки масштаба включены\n");
        }
        view.setText(text.toString().trim());
    }

    private static String place(LatLng latLng) {
        return latLng.latitude + ", " + latLng.longitude;
    }
}
