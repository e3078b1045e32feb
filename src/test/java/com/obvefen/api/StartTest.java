/*
 * Checks how starting the SDK sets the session state. Against the test server it goes online,
 * loads a two-message feed and sends one push token, and a second start with a saved token sends
 * none. Against a closed port it goes offline with an empty feed, and a token is saved locally but
 * never reaches the server.
 */
package com.obvefen.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvefen.ServerTestBase;
import com.obvefen.core.Session;
import com.obvefen.core.messaging.GcmHelper;

import org.junit.Test;

public class StartTest extends ServerTestBase {

    @Test
    public void startLoadsFeedGoesOnlineAndSendsPushToken() throws Exception {
        assertEquals(ObveFen.State.STOPPED, Session.getInstance().getSessionState());
        startOnline();

        assertEquals(ObveFen.State.STARTED_ONLINE, Session.getInstance().getSessionState());
        assertEquals(2, ObveFen.getInstance().getMessageManager().getMessagesList().size());
        waitFor(() -> !server.deviceTokens.isEmpty());
        assertEquals(server.deviceTokens.get(0), GcmHelper.getRegistrationId(context));

        // With a token saved, a new start asks for none.
        ObveFen.getInstance().start(context, server.url);
        // The logged action is awaited so the second start's background work has had time to run
        // before the token count is checked.
        Session.getInstance().logAction("fence", 1, "f");
        waitFor(() -> server.actions.size() == 1);
        assertEquals(1, server.deviceTokens.size());
    }

    @Test
    public void startAgainstClosedPortIsOffline() throws Exception {
        ObveFen.getInstance().start(context, closedURL());

        waitFor(() -> Session.getInstance().getSessionState() == ObveFen.State.STARTED_OFFLINE);
        assertTrue(ObveFen.getInstance().getMessageManager().getMessagesList().isEmpty());
        waitFor(() -> !GcmHelper.getRegistrationId(context).isEmpty());
        assertTrue(server.deviceTokens.isEmpty());
    }
}
