/*
 * Stand-in for the device's Google Play services, which no machine here has: only the members the
 * SDK calls. Adding and removing always succeed, and what is registered is kept in registered,
 * where a run can read it.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class GeofencingApi {
    public final List<Geofence> registered = new ArrayList<>();

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent intent) {
        registered.addAll(request.getGeofences());
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent intent) {
        registered.clear();
        return new PendingResult<>(new Status(0));
    }
}
