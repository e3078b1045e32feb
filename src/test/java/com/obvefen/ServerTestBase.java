package com.obvefen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.gms.location.LocationServices;
import com.obvefen.api.ObveFen;
import com.obvefen.core.Session;
import com.obvefen.core.geofence.GeofenceManager;
import com.obvefen.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh server stand-in, with the SDK's singletons made anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected ApiServer server;
    protected Application context;

    @Before
    public void startServer() throws Exception {
        for (Class<?> type : new Class<?>[] {Session.class, ObveFen.class, GeofenceManager.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        LocationServices.GeofencingApi.registered.clear();
        context = RuntimeEnvironment.getApplication();
        server = new ApiServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the background work has made the condition true. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** A URL where nothing listens. */
    protected static String closedURL() throws java.io.IOException {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /** Starts the SDK against the server and waits until the feed is loaded. */
    protected void startOnline() throws InterruptedException {
        ObveFen.getInstance().start(context, server.url);
        waitFor(() -> !ObveFen.getInstance().getMessageManager().getMessagesList().isEmpty());
    }
}
