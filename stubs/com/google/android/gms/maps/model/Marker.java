// Stand-in for Google Maps (no renderer here): a marker on the map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    // Redraws the map when the marker changes.
    private final Runnable onChange;
    private boolean infoWindowShown;

    // Made by GoogleMap.addMarker.
    public Marker(LatLng position, String title, Runnable onChange) {
        this.position = position;
        this.title = title;
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        onChange.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
