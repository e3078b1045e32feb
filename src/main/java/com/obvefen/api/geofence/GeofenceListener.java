package com.obvefen.api.geofence;

/**
 * Told by the GeofenceManager what the geofence service does.
 */
public interface GeofenceListener {

    /**
     * Sent when the geofences around the user have been registered anew.
     */
    void onGeofenceEventsUpdated();

    void onGeofenceServiceStarted();

    void onGeofenceServiceStopped();

    /**
     * Sent when geofences could not be added or removed.
     */
    void onError();
}
