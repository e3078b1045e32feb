/*
 * Tests the in-app banner built from a feed message. present() attaches it to the screen's content
 * view and reports presented to its listener. The banner detaches itself and reports dismissed
 * after seven seconds. A tap on a message with a URL opens the portal, logs a click and dismisses,
 * while a message without one ignores the tap.
 */
package com.obvefen.api.message.feed.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.obvefen.ServerTestBase;
import com.obvefen.api.ObveFen;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MessageFeedViewTest extends ServerTestBase {
    private Activity activity;
    private ViewGroup group;
    /**
     * Listener calls in arrival order; each test compares the whole list.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void openActivity() throws Exception {
        startOnline();
        activity = Robolectric.buildActivity(ActivityFeedActivity.class).setup().get();
        group = activity.findViewById(android.R.id.content);
    }

    /**
     * Feed message 0 has a portal URL and message 1 has none, which is what the tap tests rely on.
     */
    private MessageFeedView present(int message) {
        MessageFeedView view = new MessageFeedView(activity);
        view.setFeedMessageData(ObveFen.getInstance().getMessageManager().getMessagesList().get(message));
        view.setFeedMessageViewGroup(group);
        view.setFeedMessageListener(new MessageView.MessageViewListener() {
            public void onPresented(MessageView view) { heard.add("presented"); }
            public void onTapped(MessageView view) { heard.add("tapped"); }
            public void onDismissed(MessageView view) { heard.add("dismissed"); }
        });
        view.present();
        assertSame(group, view.getParent());
        return view;
    }

    @Test
    public void bannerDismissesItselfAfterSevenSeconds() throws Exception {
        MessageFeedView view = present(0);
        // Sleeping 7.2 s of wall time and then idling the main looper by one more second covers a
        // timeout measured on either clock, so this test takes over seven seconds to run.
        Thread.sleep(7200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertNull(view.getParent());
        assertEquals(List.of("presented", "dismissed"), heard);
    }

    @Test
    public void tapOpensPortalLogsAndDismisses() throws Exception {
        MessageFeedView view = present(0);
        view.performClick();

        assertEquals(server.url + "portal/winter-sale", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(List.of("presented", "tapped", "dismissed"), heard);
        assertNull(view.getParent());
        waitFor(() -> server.actions.size() == 1);
        assertEquals("click_message", server.actions.get(0).getString("name"));
    }

    @Test
    public void tapWithoutActionUrlDoesNothing() {
        MessageFeedView view = present(1);
        view.performClick();

        assertNull(shadowOf(activity).getNextStartedActivity());
        // Only presented is heard: the tap neither reports tapped nor dismisses, and the banner
        // stays attached.
        assertEquals(List.of("presented"), heard);
        assertSame(group, view.getParent());
    }
}
