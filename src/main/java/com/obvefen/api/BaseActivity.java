package com.obvefen.api;

import android.app.Activity;

import com.obvefen.api.message.data.MessageData;
import com.obvefen.api.message.notification.data.NotificationMessageData;
import com.obvefen.core.Session;

/**
 * Base of the app's activities that show ObveFen messages. While resumed it is the session's
 * current activity, and it presents the message of a push notification that opened it.
 */
public abstract class BaseActivity extends Activity {

    /**
     * The launch intent extra that carries the message of an opened notification.
     */
    private static final String EXTRA_MESSAGE_DATA = "com.obvefen.messagedata";

    /**
     * Sent on the main thread when the message feed has been reloaded.
     */
    public abstract void onMessageUpdated(ObveFen obveFen, MessageData messageData);

    public abstract void onTierOffersUpdated(ObveFen obveFen, String s);

    @Override
    protected void onResume() {
        super.onResume();
        Session.getInstance().setCurrentActivity(this);

        // Reading the message from the extras sends its open tracking URLs; the extra is removed so
        // the message is presented once.
        getIntent().setExtrasClassLoader(getClassLoader());
        NotificationMessageData message = getIntent().getParcelableExtra(EXTRA_MESSAGE_DATA);
        if (message != null) {
            getIntent().removeExtra(EXTRA_MESSAGE_DATA);
            Session.getInstance().presentMessage(message, -1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Session.getInstance().setCurrentActivity(null);
    }
}
