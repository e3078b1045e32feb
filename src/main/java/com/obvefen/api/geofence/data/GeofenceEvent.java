package com.obvefen.api.geofence.data;

import org.json.JSONArray;

/**
 * One geofence from the server. Its type names the transition that logs it ("enter...",
 * "exit..."), and its location array is [latitude, longitude, radius in metres, id].
 */
public class GeofenceEvent {

    private final String id;
    private final String type;
    private final double latitude;
    private final double longitude;
    private final double radius;
    private final float distance;

    public GeofenceEvent(String type, JSONArray location, float distance) {
        this.type = type;
        this.latitude = location.optDouble(0);
        this.longitude = location.optDouble(1);
        this.radius = location.optDouble(2);
        this.id = location.optString(3);
        this.distance = distance;
    }

    public String getID() {
        return id;
    }

    public String getType() {
        return type;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getRadius() {
        return radius;
    }

    /**
     * Metres from the user's last known location when the event was loaded.
     */
    public float getDistance() {
        return distance;
    }
}
