package com.obvefen.api.message.feed.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obvefen.api.ObveFen;
import com.obvefen.api.message.data.MessageData;

/**
 * Base message view. It holds the listener, the message data and the tap URL, and reports present,
 * tap and dismiss to the listener, while subclasses handle the display.
 */
public class MessageView extends RelativeLayout {

    /**
     * --------------------------------------------------------------------------------------------
     * MessageView
     * --------------------------------------------------------------------------------------------
     */

    public static interface MessageViewListener {

        /**
         * Sent when the message is presented on the screen.
         *
         * @param baseViewMessage the message that has been presented on the screen
         */
        public void onPresented(MessageView baseViewMessage);

        /**
         * Sent when the user taps the message.
         *
         * @param baseViewMessage the message the user has tapped
         */
        public void onTapped(MessageView baseViewMessage);

        /**
         * Sent when the message is dismissed from the view.
         *
         * @param baseViewMessage the message being dismissed
         */
        public void onDismissed(MessageView baseViewMessage);


    }

    /**
     * --------------------------------------------------------------------------------------------
     * Constants
     * --------------------------------------------------------------------------------------------
     */
    protected static final String TAG = "ObveFen.MessageView";

    /**
     * --------------------------------------------------------------------------------------------
     * Fields
     * --------------------------------------------------------------------------------------------
     */
    protected MessageViewListener feedMessageListener;
    /**
     * Empty until a subclass sets it. tap() passes it to presentActivity exactly as it is.
     */
    protected String url = "";
    protected MessageData messageData;

    /** Constructor **/
    public MessageView(Context context) {
        super(context);
    }

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the listener for the base feed message instance.
     * @param feedMessageListener Listener of the base feed message instance
     */
    public void setFeedMessageListener(MessageViewListener feedMessageListener) {
        this.feedMessageListener = feedMessageListener;
    }

    /**
     * Sets the data of the feed message through the message data model.
     * @param messageData the model object through which the message data is read
     */
    public void setFeedMessageData(MessageData messageData) {
        this.messageData = messageData;
    }

    /**
     * Presents the message. When overriding this method it is important to call
     * super.present()
     */
    public void present() {
        // A view that already has a parent returns here without notifying the listener. This
        // return only leaves this method, not an override that called it.
        if (this.getParent() != null) {
            return;
        }

        if (feedMessageListener != null) {
            feedMessageListener.onPresented(this);
        }
    }

    /**
     * Dismiss the message with or without animation, depending on the flag.
     * @param animated Boolean flag to determine whether an animation should be played (set to true) or not (set to false).
     */
    public void dismiss(boolean animated) {
        // The listener hears about dismissal at the start, before any animation or removal
        // happens.
        if (feedMessageListener != null) {
            feedMessageListener.onDismissed(this);
        }
    }

    /**
     * Tap the feed message to open the activity.
     */
    protected void tap() {
        if (feedMessageListener != null) {
            feedMessageListener.onTapped(this);
        }
        // Opens the portal with url, then dismisses without animation. The listener therefore gets
        // onTapped before onDismissed.
        ObveFen.getInstance().presentActivity(ObveFen.ActivityType.PORTAL, url);
        this.dismiss(false);

    }

    /**
     * Called when dismissal finishes; subclasses may override it to clean up.
     */
    protected void finishDismissal() {}
}
