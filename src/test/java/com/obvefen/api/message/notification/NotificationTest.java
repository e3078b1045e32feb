/*
 * Tests push handling. A message received in the background posts a notification whose tap opens
 * the action URL or, without one, launches the app with the message attached. In the foreground
 * the message sends its in-app tracking URL and shows a banner. Other tests check that open
 * tracking is sent once when a notification's message is read back, that message data survives
 * parcel round trips, and that a token refresh saves and sends a new token. Tracking order is
 * checked by waiting for a marker URL sent after the rest.
 */
package com.obvefen.api.message.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcel;
import android.view.ViewGroup;

import com.obvefen.ServerTestBase;
import com.obvefen.api.message.data.MessageData;
import com.obvefen.api.message.feed.ui.ActivityFeedActivity;
import com.obvefen.api.message.feed.ui.MessageFeedView;
import com.obvefen.api.message.notification.data.NotificationMessageData;
import com.obvefen.api.message.notification.service.GCMInstanceIDListenerService;
import com.obvefen.api.message.notification.service.GCMListenerService;
import com.obvefen.core.Session;
import com.obvefen.core.messaging.GcmHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class NotificationTest extends ServerTestBase {
    /**
     * Extra key under which the launch intent carries the message data.
     */
    private static final String MESSAGE_DATA = "com.obvefen.messagedata";

    @Before
    public void start() throws Exception {
        startOnline();
    }

    /**
     * Builds a push payload as the listener receives it: plain string fields, with the tracking
     * lists as JSON array strings; a null actionType or openTrackingURLs leaves that key holding
     * null.
     */
    private Bundle push(String actionType, String openTrackingURLs) {
        Bundle bundle = new Bundle();
        bundle.putString("id", "p1");
        bundle.putString("title", "Flash sale");
        bundle.putString("body", "Two hours only");
        bundle.putString("url", server.url + "portal/flash");
        bundle.putString("action_type", actionType);
        // Slashes are escaped as \/ inside the JSON array string, and JSON reads \/ back as /, so
        // the single URL ends in track/p1/in_app.
        bundle.putString("push_in_app_tracking_urls", "[\"" + server.url.replace("/", "\\/") + "track\\/p1\\/in_app\"]");
        bundle.putString("push_open_tracking_urls", openTrackingURLs);
        return bundle;
    }

    /** As the system delivers it: written to a parcel and read back. */
    private static <T> T delivered(android.os.Parcelable parcelable, android.os.Parcelable.Creator<T> creator) {
        // Writing and reading the same parcel from position 0 gives the creator exactly the bytes
        // writeToParcel produced.
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    /** Waits for a tracking hit sent after everything before it, on the same serial executor. */
    private List<String> hitsSoFar() throws Exception {
        // Once the marker arrives, the hits before its index are exactly those sent earlier, in
        // order, and a URL sent twice appears twice.
        Session.getInstance().sendTrackingURLs(new String[] {server.url + "track/fence"});
        waitFor(() -> server.trackingHits.contains("track/fence"));
        return server.trackingHits.subList(0, server.trackingHits.indexOf("track/fence"));
    }

    @Test
    public void pushInBackgroundPostsNotificationCarryingTheMessage() {
        // Registers the feed activity as the package's launcher so that a notification without a
        // URL has an activity to open.
        ComponentName launcher = new ComponentName(context, ActivityFeedActivity.class);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        // No activity is resumed, so the push posts a notification whose content intent is a view
        // intent for the push's url.
        Robolectric.buildService(GCMListenerService.class).create().get().onMessageReceived("sender", push("url", "[]"));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent view = shadowOf(shadowOf(manager).getNotification(GCMListenerService.NOTIFICATION_ID).contentIntent).getSavedIntent();
        assertEquals(server.url + "portal/flash", view.getDataString());

        // Without an action URL the app opens, with this message and not the earlier one.
        Bundle second = push("upload_receipt", "[]");
        // With the url removed and action type upload_receipt, the content intent targets the
        // launcher activity instead.
        second.remove("url");
        second.putString("title", "Last call");
        Robolectric.buildService(GCMListenerService.class).create().get().onMessageReceived("sender", second);
        // Both pushes use the same notification id, so the second notification replaces the first.
        Notification notification = shadowOf(manager).getNotification(GCMListenerService.NOTIFICATION_ID);
        assertEquals("Last call", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Two hours only", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent launch = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(launcher, launch.getComponent());
        assertEquals("Last call", ((MessageData) launch.getParcelableExtra(MESSAGE_DATA)).getHeader());
    }

    @Test
    public void pushInForegroundTracksAndShowsBanner() throws Exception {
        ActivityFeedActivity activity = Robolectric.buildActivity(ActivityFeedActivity.class).setup().get();
        // The feed screen is resumed, so this push is handled in the foreground; its open tracking
        // list is null.
        Robolectric.buildService(GCMListenerService.class).create().get().onMessageReceived("sender", push("url", null));
        // An empty bundle adds no banner, as the child count of 2 below shows.
        Robolectric.buildService(GCMListenerService.class).create().get().onMessageReceived("sender", new Bundle());
        // Sent once when built in the foreground, not again when rebuilt from a parcel.
        delivered(new NotificationMessageData(push("url", null), context), NotificationMessageData.CREATOR);

        ViewGroup content = activity.findViewById(android.R.id.content);
        // Child 0 is the feed screen's own layout and child 1 the single banner.
        assertEquals(2, content.getChildCount());
        assertTrue(content.getChildAt(1) instanceof MessageFeedView);
        // There are two in_app hits, one from the listener's push and one from the message built
        // directly; the empty bundle and the parcel copy add none.
        assertEquals(List.of("track/p1/in_app", "track/p1/in_app"), hitsSoFar());
    }

    @Test
    public void openedNotificationIsReadBackOnceAndPresented() throws Exception {
        // Open tracking is a one-URL JSON array here, so reading the message back from the launch
        // intent has something to send.
        NotificationMessageData message = new NotificationMessageData(push("url", "[\"" + server.url + "track/p1/open\"]"), context);
        Intent launch = new Intent(context, ActivityFeedActivity.class).putExtra(MESSAGE_DATA, message);

        // The launch intent itself goes through a parcel, and pause then resume runs the resume
        // path a second time; the single open hit below shows the message is tracked only once.
        ActivityFeedActivity activity = Robolectric.buildActivity(ActivityFeedActivity.class, delivered(launch, Intent.CREATOR))
                .setup().pause().resume().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner for the opened message is the content view's second child.
        assertEquals(2, content.getChildCount());
        assertEquals(List.of("track/p1/open"), hitsSoFar());
    }

    @Test
    public void parcelRoundTripKeepsFieldsAndActionType() throws Exception {
        Bundle bundle = push("upload_receipt", "[\"" + server.url + "track/p1/open\"]");
        NotificationMessageData read = delivered(new NotificationMessageData(bundle, context), NotificationMessageData.CREATOR);
        // A second round trip checks that a rebuilt object writes the same values it read, not
        // only those taken from the bundle.
        read = delivered(read, NotificationMessageData.CREATOR);
        assertEquals(MessageData.MessageActionType.UPLOAD_RECEIPT, read.getActionType());
        assertEquals("p1", read.getMessageID());
        assertEquals("Two hours only", read.getDescription());
        assertEquals(server.url + "portal/flash", read.getActionURL());

        // No action type, and open tracking lists without brackets or empty: nothing to send.
        assertNull(delivered(new NotificationMessageData(push(null, server.url + "track/p1/bare"), context),
                NotificationMessageData.CREATOR).getActionType());
        // Of the objects built here, only the first sends an open hit: the bracketless URL and the
        // empty list send nothing, and the parcel copies send nothing more.
        delivered(new NotificationMessageData(push("bogus", "[]"), context), NotificationMessageData.CREATOR);
        assertEquals(List.of("track/p1/open"), hitsSoFar());
    }

    @Test
    public void tokenRefreshSavesNewTokenAndSendsIt() throws Exception {
        // The token sent at start is awaited first, so the refreshed token is the second one
        // recorded.
        waitFor(() -> server.deviceTokens.size() == 1);
        Robolectric.buildService(GCMInstanceIDListenerService.class).create().get().onTokenRefresh();

        waitFor(() -> server.deviceTokens.size() == 2);
        // The locally saved registration id now equals the token sent last.
        assertEquals(server.deviceTokens.get(1), GcmHelper.getRegistrationId(context));
    }
}
