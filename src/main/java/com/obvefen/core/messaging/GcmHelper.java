/*
 * Manages the device's GCM registration token. refreshToken gets a token off the main thread using
 * the configured sender ID, reports it to the server when the session is online, and stores it in
 * the private deviceIDFile preferences. getRegistrationId later reads it back from there. The
 * sender ID and the last loaded token live in static fields shared by all callers.
 */
package com.obvefen.core.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.obvefen.api.ObveFen;
import com.obvefen.core.DisplayUtils;
import com.obvefen.core.Session;

public class GcmHelper {
    /**
     * Last token read by getRegistrationId. It is left unchanged when Play Services are
     * unavailable, so it is still null if no load has happened yet.
     */
    private static String registrationId;

    private static final String[] topics = { "global" };
    /**
     * Passed to InstanceID.getToken in refreshToken, so setSenderId should run before a refresh.
     */
    static String senderId = "";

    public static String getRegistrationId(Context context) {
        if(DisplayUtils.isPlayServicesAvailable(context)) {
            registrationId = loadRegistrationId();
        } else {
            if(Log.isLoggable("ObveFen.GCMHelper", Log.ERROR)) {
                Log.e("ObveFen.GCMHelper", "No valid Google Play Services APK found.");
            }
        }

        return registrationId;
    }

    public static void setSenderId(String intentSenderId) {
        senderId = intentSenderId;
    }

    public static String getSenderId() {
        return senderId;
    }

    private static String loadRegistrationId() {
        // A missing key defaults to an empty string, so a missing token and an empty stored token
        // both yield "".
        String registrationId = getPreferences().getString("registration_id", "");

        if (registrationId.isEmpty()) {
            if(Log.isLoggable("ObveFen.GCMHelper", Log.INFO)) {
                Log.i("ObveFen.GCMHelper", "Registration not found.");
            }
            return "";
        }
        return registrationId;
    }

    public static void saveRegistrationId(String registrationId) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("registration_id", registrationId);
        editor.apply();
    }

    public static void refreshToken() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String deviceToken = "";
                try {
                    InstanceID instanceID = InstanceID.getInstance(Session.getInstance().getApplicationContext());
                    deviceToken = instanceID.getToken(getSenderId(), "GCM", null);
                    if(Log.isLoggable("ObveFen.GCMHelper", Log.DEBUG)) {
                        Log.d("ObveFen.GCMHelper", "GCM Registration Token received");
                    }

                    // Send the token to the server if online
                    if (Session.getInstance().getSessionState().equals(ObveFen.State.STARTED_ONLINE))
                    {
                        // The token is sent only in the STARTED_ONLINE state. The
                        // sentTokenToServer flag is set once sendDeviceToken returns and is left
                        // as it was when offline.
                        Session.getInstance().sendDeviceToken(deviceToken);
                        getPreferences().edit().putBoolean("sentTokenToServer", true).apply();
                    }

                    // Saved whether or not it was sent, so getRegistrationId can return it later.
                    saveRegistrationId(deviceToken);
                } catch (Exception e) {
                    if(Log.isLoggable("ObveFen.GCMHelper", Log.ERROR)) {
                        Log.e("ObveFen.GCMHelper", "Failed to complete token refresh", e);
                    }

                    // Any exception, from getToken or from sending, marks the token unsent and
                    // skips saving it. The task still returns whatever deviceToken held.
                    getPreferences().edit().putBoolean("sentTokenToServer", false).apply();
                }

                return deviceToken;
            }

            @Override
            protected void onPostExecute(String result) {
                //do nothing
            }
        }.execute(null, null, null);
    }

    private static SharedPreferences getPreferences() {
        return Session.getInstance().getApplicationContext().getSharedPreferences("deviceIDFile", Context.MODE_PRIVATE);
    }
}
