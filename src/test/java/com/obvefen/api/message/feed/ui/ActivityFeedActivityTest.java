/*
 * Drives the feed screen over a started SDK. It checks how each message row is laid out and that a
 * swipe refresh picks up a message added on the server. It checks that tapping a row either opens
 * the portal and records a click and a tracking hit, or starts the receipt screen for a result. It
 * also checks that an unknown message id starts nothing, and that the portal is refused for null
 * or empty URLs but opens from the application context once the screen is paused.
 */
package com.obvefen.api.message.feed.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvefen.ServerTestBase;
import com.obvefen.api.ObveFen;
import com.obvefen.api.user.receipt.ui.ReceiptActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class ActivityFeedActivityTest extends ServerTestBase {
    private ActivityController<ActivityFeedActivity> controller;
    private ActivityFeedActivity activity;
    private SwipeRefreshLayout swipeLayout;
    private ListView listView;

    @Before
    public void openFeed() throws Exception {
        startOnline();
        // setup() runs the activity through create, start and resume, so the list is built from
        // the feed that startOnline already loaded.
        controller = Robolectric.buildActivity(ActivityFeedActivity.class).setup();
        activity = controller.get();
        // The swipe layout is the first child of the content view, and the list is found among its
        // children by type rather than by index; if no child is a ListView the field stays null
        // and every test fails on it.
        swipeLayout = (SwipeRefreshLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < swipeLayout.getChildCount(); i++) {
            if (swipeLayout.getChildAt(i) instanceof ListView) {
                listView = (ListView) swipeLayout.getChildAt(i);
            }
        }
    }

    /** The row's card: the top row (icon, then header and subheader), the description, the image. */
    private ViewGroup card(int position) {
        // Passing null as convertView makes the adapter inflate a fresh row on each call, so rows
        // for different positions never share a view.
        ViewGroup row = (ViewGroup) listView.getAdapter().getView(position, null, listView);
        return (ViewGroup) row.getChildAt(0);
    }

    private static String header(ViewGroup card) {
        // Child 0 of the card is the top row and its child 1 holds the two texts, joined with " /
        // ", e.g. "Winter sale / 20% off all week".
        ViewGroup texts = (ViewGroup) ((ViewGroup) card.getChildAt(0)).getChildAt(1);
        return ((TextView) texts.getChildAt(0)).getText() + " / " + ((TextView) texts.getChildAt(1)).getText();
    }

    @Test
    public void rowsShowMessagesAndSwipeReloadsFromServer() throws Exception {
        assertEquals(2, listView.getAdapter().getCount());
        ViewGroup first = card(0);
        assertEquals("Winter sale / 20% off all week", header(first));
        assertEquals("Show this in any store.", ((TextView) first.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, first.getChildAt(2).getVisibility());
        // Empty description and an image URL of "null" are hidden.
        ViewGroup second = card(1);
        assertEquals(View.GONE, second.getChildAt(1).getVisibility());
        assertEquals(View.GONE, second.getChildAt(2).getVisibility());

        // A third message is added to the server's list; the unquoted keys and values are accepted
        // by org.json's lenient parser.
        server.messages.put(new JSONObject("{group_id:m3,template:{type:internal_feed,message:{header:New,subheader:Fresh}}}"));
        // The spinner is switched on by hand because onRefresh is called directly rather than
        // through a swipe; the wait below ends when the reload switches it off.
        swipeLayout.setRefreshing(true);
        activity.onRefresh();
        waitFor(() -> !swipeLayout.isRefreshing());
        assertEquals(3, listView.getAdapter().getCount());
        assertEquals("New / Fresh", header(card(2)));
    }

    @Test
    public void tapOnUrlRowOpensPortalAndTracksTheTap() throws Exception {
        ((View) card(0).getParent()).performClick();

        // The first message has a URL action, so the next started activity is a VIEW intent for a
        // portal path under the server's base URL.
        Intent portal = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, portal.getAction());
        assertEquals(server.url + "portal/winter-sale", portal.getDataString());
        // The click action and the tracking hit are both sent in the background, so the test waits
        // for one of each before checking their content.
        waitFor(() -> server.actions.size() == 1 && server.trackingHits.size() == 1);
        assertEquals("{\"name\":\"click_message\",\"count\":1,\"id\":\"m1\"}", server.actions.get(0).toString());
        assertEquals("track/m1/click", server.trackingHits.get(0));
    }

    @Test
    public void tapOnUploadRowStartsReceiptScreenForResult() {
        ((View) card(1).getParent()).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The feed screen starts the receipt screen with request code 2, the same code
        // ReceiptActivityTest expects.
        assertEquals(2, started.requestCode);
        assertEquals(ReceiptActivity.class.getName(), started.intent.getComponent().getClassName());
        // The receipt screen gets the message's campaign id and group id as extras.
        assertEquals("c2", started.intent.getStringExtra("campaign_id"));
        assertEquals("m2", started.intent.getStringExtra("group_id"));
    }

    @Test
    public void unknownMessageIdRunsNoAction() {
        // executeMessageAction is called directly with an id absent from the feed, and no activity
        // of either kind may start.
        ObveFen.getInstance().getMessageManager().executeMessageAction("m404", 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void portalRefusesEmptyUrlAndOpensFromApplicationInBackground() {
        // Null and empty URLs both make presentActivity return false without starting anything.
        assertFalse(ObveFen.getInstance().presentActivity(ObveFen.ActivityType.PORTAL, null));
        assertFalse(ObveFen.getInstance().presentActivity(ObveFen.ActivityType.PORTAL, ""));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After pause the feed screen is no longer in front, so the portal starts from the
        // application context, and Android requires FLAG_ACTIVITY_NEW_TASK when starting from a
        // non-activity context.
        controller.pause();
        assertTrue(ObveFen.getInstance().presentActivity(ObveFen.ActivityType.PORTAL, "https://portal.test/x"));
        Intent portal = shadowOf(context).getNextStartedActivity();
        assertEquals("https://portal.test/x", portal.getDataString());
        assertTrue((portal.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
