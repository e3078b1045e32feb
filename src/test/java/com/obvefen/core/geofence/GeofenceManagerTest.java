package com.obvefen.core.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.obvefen.ServerTestBase;
import com.obvefen.api.geofence.GeofenceListener;
import com.obvefen.api.geofence.service.GeofenceIntentService;
import com.obvefen.json.JsonWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class GeofenceManagerTest extends ServerTestBase {
    private static final double LATITUDE = 40.7128;
    private static final double LONGITUDE = -74.0060;
    /** Metres per degree of latitude here. */
    private static final double METRES_PER_DEGREE = 111040;

    /**
     * Callback names in the order they arrived; tests compare against it and clear it before
     * waiting for a new "updated".
     */
    private final List<String> heard = new ArrayList<>();
    private GeofenceManager manager;

    private void startService(boolean withLocation) throws Exception {
        if (withLocation) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(LATITUDE);
            location.setLongitude(LONGITUDE);
            // The fused-location stub reads the GPS last known location from this LocationManager,
            // so seeding the shadow sets where the user is.
            shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        }
        startOnline();
        manager = GeofenceManager.getInstance(context);
        manager.startGeofenceService(context, new GeofenceListener() {
            public void onGeofenceEventsUpdated() { heard.add("updated"); }
            public void onGeofenceServiceStarted() { heard.add("started"); }
            public void onGeofenceServiceStopped() { heard.add("stopped"); }
            public void onError() { heard.add("error"); }
        });
        waitFor(() -> heard.contains("updated"));
    }

    /**
     * Each geofence is written as its request id followed by its transition type, in registration
     * order: "g11" is g1 with enter, and no geofences gives "".
     */
    private static String registered() {
        StringBuilder ids = new StringBuilder();
        for (Geofence geofence : LocationServices.GeofencingApi.registered) {
            ids.append(geofence.getRequestId()).append(geofence.getTransitionTypes());
        }
        return ids.toString();
    }

    /** A geofence the given number of metres north of the user. */
    private static JSONArray north(double metres, String id) throws Exception {
        // Only the latitude moves, by metres / METRES_PER_DEGREE, which puts the point due north;
        // for example, 1600 m adds about 0.0144 degrees.
        return new JSONArray().put(LATITUDE + metres / METRES_PER_DEGREE).put(LONGITUDE).put(50).put(id);
    }

    @Test
    public void registersNearbyGeofencesAndLogsTransitions() throws Exception {
        startService(true);
        // "started" is heard before the first "updated".
        assertEquals(List.of("started", "updated"), heard);
        // Nearest first; g4 is 10 km away. Enter is 1, exit 2.
        assertEquals("g11g32g21", registered());
        assertEquals(3, manager.getEventsById().size());

        // The stub GeofencingEvent builds its triggering geofences from this extra. g4 was never
        // registered, and the single action checked is the one for g3.
        Intent transition = new Intent(context, GeofenceIntentService.class)
                .putExtra(GeofencingEvent.EXTRA_TRIGGERING_IDS, new String[] {"g3", "g4"});
        Robolectric.buildIntentService(GeofenceIntentService.class, transition).create().handleIntent();
        waitFor(() -> server.actions.size() == 1);
        assertEquals("{\"name\":\"exit_store\",\"count\":1,\"id\":\"g3\"}", server.actions.get(0).toString());

        manager.stopGeofenceService();
        // The stub's removeGeofences empties the whole list.
        assertEquals("", registered());
        assertEquals("stopped", heard.get(heard.size() - 1));
    }

    @Test
    public void withoutLastLocationNothingIsRegistered() throws Exception {
        startService(false);
        assertEquals("", registered());
        assertTrue(manager.getEventsById().isEmpty());
    }

    @Test
    public void keepsTwentyNearestWithinAMileWithTransitionPerType() throws Exception {
        startService(true);
        heard.clear();
        // 1600 m is inside a mile (1609.344 m) and 1620 m is outside, so "out" is dropped. The
        // "enter_bad" entry is not an array and adds nothing, and the other entries still load.
        manager.loadEvents(new JsonWrapper(new JSONObject()
                .put("enter_shop", new JSONArray().put(north(1600, "in")).put(north(1620, "out")))
                .put("exit_shop", new JSONArray().put(north(5, "x")))
                .put("dwell", new JSONArray().put(north(6, "o")))
                .put("enter_bad", new JSONArray().put("not an array"))));
        waitFor(() -> heard.contains("updated"));
        // Nearest first: x at 5 m, o at 6 m, in at 1600 m. The exit type gets 2, while enter and
        // dwell both get 1.
        assertEquals("x2o1in1", registered());

        JSONArray many = new JSONArray();
        // The entries are added farthest first, so the order checked below comes from sorting by
        // distance, not from input order.
        for (int i = 24; i >= 0; i--) {
            many.put(north(100 + i, "p" + i));
        }
        heard.clear();
        manager.loadEvents(new JsonWrapper(new JSONObject().put("enter_many", many)));
        waitFor(() -> heard.contains("updated"));
        // Of 25 points at 100 to 124 m, the 20 nearest (p0 to p19) are kept. The stub's add only
        // appends, so a size of exactly 20 also shows that the previous three were removed first.
        assertEquals(20, LocationServices.GeofencingApi.registered.size());
        assertEquals("p0", LocationServices.GeofencingApi.registered.get(0).getRequestId());
        assertEquals("p19", LocationServices.GeofencingApi.registered.get(19).getRequestId());
    }

    @Test
    public void failedStatusReachesOnError() throws Exception {
        startService(true);
        // 1001 is above 0, so the stub's isSuccess is false.
        manager.onResult(new Status(GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES));

        assertEquals("error", heard.get(heard.size() - 1));
        assertTrue(ShadowLog.getLogsForTag("ObveFen.Geofence").stream().anyMatch(log -> log.msg.contains("Too many geofences")));
    }
}
