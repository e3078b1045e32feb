/*
 * Holds the content of a push message and builds it from a JSON object, from a push Bundle, or
 * from a Parcel. The Bundle constructor reads the display fields. If the app is in the foreground,
 * it takes the in-app tracking list and sends it at once. If the app is in the background, it
 * takes the open tracking list and only stores it. writeToParcel and the Parcel constructor move
 * the same fields, and trackingURLsSent travels with them so a rebuilt object knows whether the
 * list still has to go out.
 */
package com.obvefen.api.message.notification.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.obvefen.api.message.data.MessageData;
import com.obvefen.json.JsonWrapper;
import com.obvefen.core.Session;

public class NotificationMessageData extends MessageData implements Parcelable {

    /**
     * Whether the tracking URLs have been sent, so that a rebuild from a Parcel does not send them
     * again.
     */
    private boolean trackingURLsSent;

    /**
     * Notification message data constructor from JsonObject.
     *
     * @param map
     *    The map of message data
     */
    public NotificationMessageData(JsonWrapper map) {
        super(map);

        // Only the id and the optional nested "data" object are read here; without that object
        // this constructor sets neither the action type nor the action URL.
        this.id = map.getString("id");

        JsonWrapper data = map.getObject("data");

        if (data != null) {
            this.actionType = convertStringToActionType(data.getString("type"));
            this.actionURL = data.getString("url");
        }
    }

    /**
     * A Bundle that contains the notification message data.
     *
     * @param bundle
     *    The bundle
     * @param context
     *    The context
     */
    public NotificationMessageData(Bundle bundle, Context context) {
        super(bundle);

        if (bundle != null) {
            this.header = bundle.getString("title");
            this.subheader = bundle.getString("subheader");
            this.description = bundle.getString("body"); // GCM data
            this.action = bundle.getString("action");
            this.action1 = bundle.getString("action1");
            this.actionType = convertStringToActionType(bundle.getString("action_type"));
            this.actionURL = bundle.getString("url");
            this.iconURL = bundle.getString("icon_url");
            this.imageURL = bundle.getString("image_url");

            // GCMListenerService makes the same background check to choose between an in-app
            // message and a system notification, so the tracking list picked here matches how the
            // message is shown.
            if (!Session.getInstance().isAppInBackground()) {
                // App is in foreground: the message is shown in-app,
                // so send the in-app message tracking urls right away.
                String pushTrackingURLs = bundle.getString("push_in_app_tracking_urls");
                createTrackingURLs(pushTrackingURLs);
				Session.getInstance().sendTrackingURLs(this.trackingURLs);
                this.trackingURLsSent = true;
            } else {
                // Push notifications
                String pushTrackingURLs = bundle.getString("push_open_tracking_urls");
                // These open-tracking URLs are stored but not sent; trackingURLsSent stays false,
                // so they go out when the object is later rebuilt from a Parcel.
                createTrackingURLs(pushTrackingURLs);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A null action type is written as -1; otherwise the ordinal ties the value to the
        // declaration order of MessageActionType, e.g. ordinal 2 reads back as values()[2].
        parcel.writeInt(actionType == null ? -1 : actionType.ordinal());
        parcel.writeString(action);
        parcel.writeString(action1);
        parcel.writeString(actionURL);
        parcel.writeString(id);

        parcel.writeString(header);
        parcel.writeString(subheader);
        parcel.writeString(description);
        parcel.writeString(iconURL);
        parcel.writeString(imageURL);

        // writeStringArray accepts a null array, which createStringArray reads back as null.
        parcel.writeStringArray(trackingURLs);
        parcel.writeInt(trackingURLsSent ? 1 : 0);
    }

    /**
     * Android looks up this static field named CREATOR to rebuild instances, for example when the
     * notification's launch intent extras are read back.
     */
    public static final Parcelable.Creator<NotificationMessageData> CREATOR = new Parcelable.Creator<NotificationMessageData>() {
        @Override
        public NotificationMessageData createFromParcel(Parcel parcel) {
            return new NotificationMessageData(parcel);
        }

        @Override
        public NotificationMessageData[] newArray(int size) {
            return new NotificationMessageData[size];
        }
    };

    /**
     * Building from a Parcel also sends the stored tracking URLs, unless they were sent before.
     */
    protected NotificationMessageData(Parcel parcel) {
        super(parcel);

        // The reads below must keep the order and types of the writes in writeToParcel; a swapped
        // pair would load values into the wrong fields.
        int actionTypeOrdinal = parcel.readInt();
        this.actionType = actionTypeOrdinal == -1 ? null : MessageData.MessageActionType.values()[actionTypeOrdinal];

        this.action = parcel.readString();
        this.action1 = parcel.readString();
        this.actionURL = parcel.readString();
        this.id = parcel.readString();

        this.header = parcel.readString();
        this.subheader = parcel.readString();
        this.description = parcel.readString();
        this.iconURL = parcel.readString();
        this.imageURL = parcel.readString();

        this.trackingURLs = parcel.createStringArray();
        // A 0 means no earlier step sent the list, so it is sent now; the flag is then set true in
        // every case, so writing this object to a Parcel again does not repeat the send.
        if (parcel.readInt() == 0) {
            Session.getInstance().sendTrackingURLs(this.trackingURLs);
        }
        this.trackingURLsSent = true;
    }

    /*
     * Private
     */

    private void createTrackingURLs(String pushTrackingURLs) {
        // Null or empty input leaves trackingURLs untouched.
        if (pushTrackingURLs == null || pushTrackingURLs.isEmpty()) {
            return;
        }

        // The text between the first "[" and the last "]" is taken as the list; if either bracket
        // is missing, nothing is stored.
        int startIndex = pushTrackingURLs.indexOf("[");
        int endIndex = pushTrackingURLs.lastIndexOf("]");

        if (startIndex != -1 && endIndex != -1) {
            String urls = pushTrackingURLs.substring(startIndex + 1, endIndex);
            // All quotes and backslashes are stripped before splitting on commas, e.g. the text
            // ["a","b"], with or without backslash escapes, becomes a,b and then the array {a, b};
            // an empty [] gives a single empty string.
            this.trackingURLs = urls.replace("\"", "").replace("\\", "").split(",");
        }
    }

}
