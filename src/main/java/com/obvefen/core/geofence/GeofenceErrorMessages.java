/*
 * Turns a geofencing status code into a readable English message, with a generic fallback that
 * keeps the number.
 */
package com.obvefen.core.geofence;

import android.content.Context;

import com.google.android.gms.location.GeofenceStatusCodes;

/**
 * Plain messages for the geofencing status codes.
 */
public class GeofenceErrorMessages {

    public static String getErrorString(Context context, int errorCode) {
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return "Geofencing is not available on this device now";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return "Too many geofences are registered";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "Too many pending intents are registered for geofences";
            // Any code not listed above, including success, ends here, so an unlisted code n reads
            // as "Geofencing failed with status n".
            default:
                return "Geofencing failed with status " + errorCode;
        }
    }
}
