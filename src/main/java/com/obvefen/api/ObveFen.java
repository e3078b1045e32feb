package com.obvefen.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obvefen.api.message.MessageManager;
import com.obvefen.core.Session;

/**
 * Entry point of the SDK.
 */
public class ObveFen {

    /**
     * State of the session with the ObveFen server.
     */
    public enum State {
        STOPPED,
        STARTED_OFFLINE,
        STARTED_ONLINE
    }

    /**
     * Screens the SDK can open.
     */
    public enum ActivityType {
        /** The web portal, opened at a given URL. */
        PORTAL
    }

    private static ObveFen instance;

    private final MessageManager messageManager = new MessageManager();

    public static synchronized ObveFen getInstance() {
        if (instance == null) {
            instance = new ObveFen();
        }
        return instance;
    }

    /**
     * Starts the session with the ObveFen server at serverURL, which ends with a slash.
     */
    public void start(Context context, String serverURL) {
        Session.getInstance().start(context, serverURL);
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    /**
     * Opens the given activity type at url.
     *
     * @return false for a null or empty url, true once the activity is started.
     */
    public boolean presentActivity(ActivityType activityType, String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Activity currentActivity = Session.getInstance().getCurrentActivity();
        if (currentActivity != null) {
            currentActivity.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Session.getInstance().getApplicationContext().startActivity(intent);
        }
        return true;
    }
}
