// Stand-in for Google Maps (no renderer here): the map's control settings.
package com.google.android.gms.maps;

public class UiSettings {
    private final GoogleMap map;
    private boolean zoomControlsEnabled;

    UiSettings(GoogleMap map) {
        this.map = map;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        map.render();
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
