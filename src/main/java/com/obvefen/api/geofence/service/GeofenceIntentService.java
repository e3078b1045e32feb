package com.obvefen.api.geofence.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.obvefen.api.geofence.data.GeofenceEvent;
import com.obvefen.core.Session;
import com.obvefen.core.geofence.GeofenceManager;

/**
 * Receives the geofence transitions and logs each crossed geofence's event type on the server.
 */
public class GeofenceIntentService extends IntentService {

    public GeofenceIntentService() {
        super("GeofenceIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        GeofenceManager manager = GeofenceManager.getInstance(this);

        for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
            GeofenceEvent event = manager.getEventsById().get(geofence.getRequestId());
            // Geofences no longer among the loaded events are skipped.
            if (event != null) {
                Session.getInstance().logAction(event.getType(), 1, event.getID());
            }
        }
    }
}
