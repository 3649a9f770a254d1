/*
 * Plain data holder for one action: its text fields, an image reference, and the map position
 * given by latitude, longitude, a location name and a zoom level. It has only a no-argument
 * constructor, so every value arrives through the setters.
 */
package ru.bridario.dobrodey11.models;

/**
 * An action (event) as stored under actions/<id>, with its place on the map.
 */
public class CollectionThings {

    private String header;
    private String text;
    private String date;
    private String image;
    /**
     * Doubles default to 0.0. A stored node missing a coordinate therefore maps to 0.0 rather than
     * to null.
     */
    private double latitude;
    private double longitude;
    private String locationName;
    /**
     * Float, defaulting to 0 when absent. The tests store 15.
     */
    private float zoomLevel;

    /**
     * The only constructor. Objects are built empty and filled through setters, both by mappers
     * and by the tests.
     */
    public CollectionThings() {
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }
}
