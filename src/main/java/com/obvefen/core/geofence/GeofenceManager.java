package com.obvefen.core.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.obvefen.api.geofence.GeofenceListener;
import com.obvefen.api.geofence.data.GeofenceEvent;
import com.obvefen.api.geofence.service.GeofenceIntentService;
import com.obvefen.core.Session;
import com.obvefen.json.JsonWrapper;
import com.obvefen.util.PlayServicesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Class that handles the Geofences and registers the intent fired on location triggers.
 */
@SuppressWarnings("unchecked")
public class GeofenceManager
  implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
  ResultCallback<Status>, LocationListener {
  private Context context;
  private Session session;
  private GoogleApiClient googleClient;
  private List<Geofence> geofences;
  private PendingIntent pendingIntent;
  private int pendingCount = 0;
  private boolean started;
  private GeofenceListener listener;
  private boolean registered;
  private Location lastLocation;
  private Location destLocation;
  private List<GeofenceEvent> events = new ArrayList<>();
  private Map<String, GeofenceEvent> eventsById = new HashMap<>();

  private static GeofenceManager instance = null;

  /**
   * @return GeofenceManager instance.
   */
  public static GeofenceManager getInstance(Context context) {
    // Return null if no Google Play Services are available.
    if(!PlayServicesHelper.isPlayServicesAvailable(context)) {
      if(Log.isLoggable("ObveFen", Log.ERROR)) {
        Log.e("ObveFen", "ObveFen Geofence feature needs Google Play Services, " +
          "please make sure Google Play Services are in the dependency!");
      }

      return null;
    }

    if(instance == null) {
      instance = new GeofenceManager();
    }

    return instance;
  }

  /**
   * Keeps the application context rather than the caller's, and resets the geofence list and
   * cached intent, so it must run before any client is built.
   */
  public void initialize(Context context, GeofenceListener listener) {
    this.context = context.getApplicationContext();
    this.geofences = new ArrayList<>();
    this.pendingIntent = null;
    this.listener = listener;
    this.session = Session.getInstance();
    this.session.initGeofence();
  }

  /**
   * Geofence Transition Intent Use IntentService to handle asynchronous
   * geofence transition. Client needs to connect to GoogleApiClient before
   * adding geofences to it and start listen to geofence intent.
   *
   * Geofence service need to be started with this method, and need to be
   * stopped by calling stopGeofenceService. There is no HTTP call during
   * Geofence service starting or stopping.
   */
  public void startGeofenceService(Context context, GeofenceListener listener) {
    // Initialization happens only on the first start after a stop; later calls keep the first
    // listener.
    if(!started) {
      initialize(context, listener);
      started = true;
    }

    if(this.googleClient == null) {
      buildClient();
    }

    // When already connected, geofences are re-registered by removing then adding; when not
    // connected, nothing is added until events are loaded again.
    if (googleClient.isConnected()) {
        if(!geofences.isEmpty()) {
          removeGeofences();
          addGeofences();
        }
    } else {
      connectClient();
    }

    notifyServiceStarted();
  }

  /**
   * Removes the geofences and disconnects the client.
   */
  public void stopGeofenceService() {
    // Stopping does nothing unless the client exists and is connected, so started stays true after
    // a stop on a disconnected client.
    if (googleClient == null) {
      return;
    }

    if (googleClient.isConnected()) {
      removeGeofences();
      disconnectClient();
      started = false;
      notifyServiceStopped();
    }
  }

  public Map<String, GeofenceEvent> getEventsById() {
    return this.eventsById;
  }

  public void loadEvents(final JsonWrapper geofenceData) {
    // Events are ignored until initialize has set a context, because the client and the pending
    // intent both need it.
    if(context == null) return;

    new ParseEventsTask().execute(geofenceData);
  }

  private void connectClient() {
    googleClient.connect();
  }

  private void disconnectClient() {
    googleClient.disconnect();
  }

  /**
   * Update geofence information with a new list of geofences.
   */
  private void updateGeofences(List<GeofenceEvent> geofences) {
    // Replaces both the Geofence list and the id lookup map together so they always describe the
    // same events.
    if (googleClient == null) {
      return;
    }

    this.geofences.clear();
    eventsById.clear();

    if (!geofences.isEmpty()) {
      for(GeofenceEvent event : geofences) {
        this.geofences.add(toGeofence(event));
        eventsById.put(event.getID(), event);
      }
    }

    // The previous geofences are removed even when the new selection is empty.
    removeGeofences();
    if (!this.geofences.isEmpty()) {
      addGeofences();
    }

    notifyEventsUpdated();
  }

  /**
   * Builds a GoogleApiClient. Uses the addApi() method to request the
   * LocationServices API.
   */
  private synchronized void buildClient() {
    this.googleClient = new GoogleApiClient.Builder(context)
      .addConnectionCallbacks(this)
      .addOnConnectionFailedListener(this)
      .addApi(LocationServices.API)
      .build();
  }

  /**
   * Requests location updates from the FusedLocationApi.
   */
  private void requestLocationUpdates() {
    // Asks for a fix every 10 seconds, but accepts updates as often as every 5 seconds.
    LocationRequest request = new LocationRequest();
    request.setInterval(10000L);
    request.setFastestInterval(5000L);
    request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    LocationServices.FusedLocationApi.requestLocationUpdates(googleClient, request, this);
  }

  /**
   * Runs when a GoogleApiClient object successfully connects.
   */
  @Override
  public void onConnected(Bundle connectionHint) {
    if(Log.isLoggable("ObveFen.Geofence", Log.INFO)) {
      Log.i("ObveFen.Geofence", "Connected to GoogleApiClient");
    }

    // The last known location may be null; distanceToEvent then treats every event as out of
    // range.
    lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleClient);
    requestLocationUpdates();

    // Geofences loaded before the client connected could not be added then.
    if(!geofences.isEmpty()) {
      addGeofences();
    }
  }

  @Override
  public void onConnectionFailed(ConnectionResult result) {
    // Refer to the javadoc for ConnectionResult to see what error codes might be returned in
    // onConnectionFailed.
    if(Log.isLoggable("ObveFen.Geofence", Log.INFO)) {
      Log.i("ObveFen.Geofence", "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }
  }

  @Override
  public void onConnectionSuspended(int cause) {
    // The connection to Google Play services was lost for some reason.
    if(Log.isLoggable("ObveFen.Geofence", Log.INFO)) {
      Log.i("ObveFen.Geofence", "Connection suspended");
    }
  }

  @Override
  public void onLocationChanged(Location location) { /*Needed to implement Interface*/ }

  /**
   * Builds and returns a GeofencingRequest. Specifies the list of geofences to
   * be monitored. Also specifies how the geofence notifications are initially
   * triggered.
   */
  private GeofencingRequest buildGeofencingRequest() {
    GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
    // The INITIAL_TRIGGER_ENTER flag indicates that geofencing service should
    // trigger a GEOFENCE_TRANSITION_ENTER notification when the geofence is
    // added and if the device is already inside that geofence.
    builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
    // Add the geofences to be monitored by geofencing service.
    builder.addGeofences(geofences);
    // Return a GeofencingRequest.
    return builder.build();
  }

  /**
   * Adds geofences. This method should be called after the GoogleApiClient is
   * successfully connected.
   */
  private void addGeofences() {
    if (!googleClient.isConnected()) {
      if(Log.isLoggable("ObveFen.Geofence", Log.ERROR)) {
        Log.e("ObveFen.Geofence", "Google Api Client is not connected.");
      }
      return;
    }

    try {
      // Add the new geofences
      LocationServices.GeofencingApi.addGeofences(googleClient,
              buildGeofencingRequest(), getGeofenceIntent()
      ).setResultCallback(this); // Result processed in onResult().
    } catch(SecurityException e) {
      handlePermissionError(e);
    }
  }

  private void removeGeofences() {
    if (!googleClient.isConnected()) {
      if(Log.isLoggable("ObveFen.Geofence", Log.ERROR)) {
        Log.e("ObveFen.Geofence", "Google Api Client is not connected.");
      }
      return;
    }

    try {
      // Remove the geofences registered with the pending intent
      LocationServices.GeofencingApi.removeGeofences(googleClient, getGeofenceIntent()
      ).setResultCallback(this);
    } catch (SecurityException e) {
      handlePermissionError(e);
    }
  }

  private void handlePermissionError(SecurityException e) {
    if(Log.isLoggable("ObveFen.Geofence", Log.ERROR)) {
      Log.e("ObveFen.Geofence", "Invalid location permission. You need to use ACCESS_FINE_LOCATION with geofences", e);
    }

    notifyError();
  }

  /**
   * Runs when the result of calling addGeofences() and removeGeofences() becomes available.
   * Either method can complete successfully or with an error.
   */
  public void handleStatus(Status status) {
    if (status.isSuccess()) {
      // Every successful add or remove flips this flag, so it stays correct only while the success
      // callbacks alternate between remove and add.
      registered = !registered;
    } else {
      // Get the status code for the error and log it using a user-friendly message.
      String errorMessage = GeofenceErrorMessages.getErrorString(
        context, status.getStatusCode());
      if(Log.isLoggable("ObveFen.Geofence", Log.ERROR)) {
        Log.e("ObveFen.Geofence", "Error on handling geofence intent: " + errorMessage);
      }
      notifyError();
    }
  }

  /**
   * Gets a PendingIntent to send with the request to add or remove Geofences.
   * Fires event to the service after transition detected.
   */
  private PendingIntent getGeofenceIntent() {
    // The intent is built on each call because the new one is never stored, but
    // FLAG_UPDATE_CURRENT with request code 0 resolves to the same PendingIntent, so remove and
    // add refer to the same registration.
    if(pendingIntent != null) {
      return pendingIntent;
    }

    Intent intent = new Intent(context, GeofenceIntentService.class);
    return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  public Location getLastLocation() {
    return lastLocation;
  }

  /**
   * Create Geofence based on geofence event data.
   */
  private Geofence toGeofence(final GeofenceEvent event) {
    String id = event.getID();
    String type = event.getType();

    Geofence.Builder builder = new Geofence.Builder();
    builder.setRequestId(id)
      .setCircularRegion(event.getLatitude(), event.getLongitude(), (float) event.getRadius())
      .setExpirationDuration(43200000L);     // Expires in 12 hours

    // Any type that does not start with "exit" is monitored for entry.
    if(type.startsWith("enter")) {
      builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER);
    } else if(type.startsWith("exit")) {
      builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT);
    } else {
      builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER);
    }

    return builder.build();
  }

  /**
   * Sorts by distance and keeps at most the 20 nearest events; for 35 events, indexes 0 to 19 are
   * kept.
   */
  private void refreshGeofences() {
    Collections.sort(events, new DistanceComparator());

    List<GeofenceEvent> selectedEvents = new ArrayList<>();

    // Pick the 20 closest events.
    if(events.size() > 20) {
      selectedEvents.addAll(events.subList(0, 20));
    } else {
      selectedEvents.addAll(events);
    }

    updateGeofences(selectedEvents);
  }

  /**
   * Runs on the background thread of ParseEventsTask and rebuilds the shared event list from
   * scratch.
   */
  private void parseEvents(final JsonWrapper geofenceData) {
    events.clear();

    if(geofenceData != null) {
      Iterator<String> keys = geofenceData.keys();

      while(keys.hasNext()){
        String key = keys.next();
        JSONArray locations = (JSONArray) geofenceData.getValue(key);

        if(locations == null) continue;

        for(int i = 0; i < locations.length(); i++) {
          JSONArray location = locations.optJSONArray(i);
          // An entry that is not an array has no distance to measure and is skipped.
          float distance = distanceToEvent(location);

          // Skip geofence events outside 1 mile since we
          // monitor up to 20 geofences.
          if(location == null || !isWithinRange(distance)) {
            continue;
          }

          GeofenceEvent event = new GeofenceEvent(key, location, distance);
          events.add(event);
        }
      }
    }
  }

  private boolean isWithinRange(float distance) {
    // 1609 metres is about one mile; the comparison is strict, so exactly 1609 is out of range.
    return distance < 1609f;    //within 1 mile area
  }

  private float distanceToEvent(final JSONArray location) {
    //user's or event's location is null
    if(lastLocation == null || location == null){
      // Returning the range limit itself makes the event fail isWithinRange while either
      // location is unknown.
      return 1609f;
    }

    //else calculate distance
    destLocation = new Location("dest");
    // Each location array holds latitude at index 0 and longitude at index 1.
    destLocation.setLatitude(location.optDouble(0));
    destLocation.setLongitude(location.optDouble(1));
    return destLocation.distanceTo(lastLocation);
  }

  private void notifyEventsUpdated() {
    if(listener != null) {
      listener.onGeofenceEventsUpdated();
    }
  }

  private void notifyServiceStarted() {
    if(listener != null) {
      listener.onGeofenceServiceStarted();
    }
  }

  private void notifyServiceStopped() {
    if(listener != null) {
      listener.onGeofenceServiceStopped();
    }
  }

  private void notifyError() {
    if(listener != null) {
      listener.onError();
    }
  }

  public boolean isStarted() {
    return started;
  }

  private class ParseEventsTask extends AsyncTask<JsonWrapper, Integer, Void> {
    @Override
    protected Void doInBackground(JsonWrapper... data) {
      parseEvents(data[0]);
      return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
      // do nothing.
    }

    @Override
    protected void onPostExecute(Void result) {
      // Runs on the main thread after parsing, so the client calls and listener callbacks happen
      // there.
      refreshGeofences();
    }
  }

  private class DistanceComparator implements Comparator {
    /**
     * Orders events by ascending distance so the nearest come first.
     */
    public int compareDistance(GeofenceEvent eventA, GeofenceEvent eventB) {
      return Float.compare(eventA.getDistance(), eventB.getDistance());
    }

    public int compare(Object eventA, Object eventB) {
      return compareDistance((GeofenceEvent) eventA, (GeofenceEvent) eventB);
    }
  }

  @Override
  public void onResult(Status result) {
    handleStatus(result);
  }
}
