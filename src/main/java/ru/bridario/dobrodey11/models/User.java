/*
 * Plain data holder for a user record: display name, full and thumbnail image URLs, device token,
 * online flag and last-seen value. It has a no-argument constructor for mapping and a full
 * constructor that sets all six fields.
 */
package ru.bridario.dobrodey11.models;

/**
 * A registered user as stored under users/<login>; lastSeen is in seconds.
 */
public class User {

    private String displayName;
    private String image;
    private String thumbImage;
    private String deviceToken;
    /**
     * A primitive, so a record without this field maps to false.
     */
    private boolean online;
    /**
     * Kept as a string. The tests write "0" and then check that sign-out replaces it.
     */
    private String lastSeen;

    /**
     * Needed for mapping from a snapshot, as AccountActivity does with getValue(User.class).
     */
    public User() {
    }

    /**
     * Sets every field in one call. Nothing is validated.
     */
    public User(String displayName, String image, String thumbImage, String deviceToken,
                boolean online, String lastSeen) {
        this.displayName = displayName;
        this.image = image;
        this.thumbImage = thumbImage;
        this.deviceToken = deviceToken;
        this.online = online;
        this.lastSeen = lastSeen;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }
}
