/*
 * Stand-in for the device's Google Play services, which no machine here has: only the members the
 * SDK calls. The event is read from the intent's extras, which the host puts there in place of the
 * device.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    /** String array extra: the request ids of the geofences that were crossed. */
    public static final String EXTRA_TRIGGERING_IDS = "com.google.android.gms.location.TRIGGERING_IDS";

    private final List<Geofence> triggeringGeofences = new ArrayList<>();

    public static GeofencingEvent fromIntent(Intent intent) {
        GeofencingEvent event = new GeofencingEvent();
        String[] ids = intent.getStringArrayExtra(EXTRA_TRIGGERING_IDS);
        if (ids != null) {
            for (String id : ids) {
                event.triggeringGeofences.add(new Geofence.Builder().setRequestId(id).build());
            }
        }
        return event;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
