/*
 * Receives push messages from Google Cloud Messaging and turns each non-empty one into a
 * NotificationMessageData, whose construction already handles the tracking URLs. When the app is
 * in the background, sendNotification posts a system notification. A tap on it either relaunches
 * the app with the message data attached or opens the message's action URL. In the foreground the
 * data goes straight to the session for in-app display.
 */
package com.obvefen.api.message.notification.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.obvefen.api.message.notification.data.NotificationMessageData;
import com.obvefen.core.Session;

public class GCMListenerService extends GcmListenerService {
    public static final String TAG = "ObveFen.GCMService";

    /**
     * Every notification is posted with this same id, so a new one replaces any still shown from
     * this app under that id.
     */
    public static final int NOTIFICATION_ID = 1;

    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        // Empty bundles are dropped without building any message data.
        if (!bundle.isEmpty()) {
            NotificationMessageData notificationMessageData = new NotificationMessageData(bundle, getApplicationContext());

            // App in background: show a system notification
            if (Session.getInstance().isAppInBackground()) {
                sendNotification(notificationMessageData);
            } else {
                // App in foreground: hand the message to the session
                Session.getInstance().presentMessage(notificationMessageData, -1);
            }
        }
    }

    public void sendNotification(NotificationMessageData notificationMessageData) {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());

        Bundle bundle = new Bundle();
        // The data is parcelled into the launch intent under this key; reading it back runs the
        // Parcel constructor, which sends the open tracking URLs.
        bundle.putParcelable("com.obvefen.messagedata", notificationMessageData);
        launchIntent.putExtras(bundle);

        // Updated so that a notification still shown does not keep the extras of an earlier message.
        PendingIntent launchPendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        PackageManager packageManager = getPackageManager();
        // If the package lookup fails, the icon id stays 0 and the notification is built with it
        // anyway.
        int appIcon = 0;
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            appIcon = info.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The launch intent is the default target of a tap.
        PendingIntent pendingIntent = launchPendingIntent;
        final String actionURL = notificationMessageData.getActionURL();
        // A non-empty action url builds a separate view intent for that url, which a tap opens.
        if (actionURL != null && !actionURL.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionURL));
            pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        }

        // The large icon is decoded from the same app icon resource as the small icon.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), appIcon);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(appIcon)
                        .setLargeIcon(bitmap)
                        .setAutoCancel(true)
                        .setContentTitle(notificationMessageData.getHeader())
                        .setContentText(notificationMessageData.getDescription())
                        .setContentIntent(pendingIntent);

        Notification notification = notificationBuilder.build();

        notificationManager.notify(NOTIFICATION_ID, notification);
    }

}
