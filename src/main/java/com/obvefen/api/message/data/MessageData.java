package com.obvefen.api.message.data;

import android.os.Bundle;
import android.os.Parcel;

import com.obvefen.core.Session;
import com.obvefen.json.JsonWrapper;

/**
 * Base model of a message shown to the user: a feed entry or a push notification. Subclasses read
 * their own fields after the constructor here has read the common ones.
 */
public class MessageData {

    /**
     * What a tap on the message does. Parcels store the ordinal, so new constants go at the end.
     */
    public enum MessageActionType {
        /** Opens the action URL in the portal. */
        URL,
        /** Starts the receipt upload screen. */
        UPLOAD_RECEIPT
    }

    private static final String TRACKING_EVENT_MESSAGE_CLICK = "click_message";

    protected String id;
    protected String campaignId;
    protected String type;
    protected String header;
    protected String subheader;
    protected String description;
    protected String iconURL;
    protected String imageURL;
    protected String actionURL;
    protected String action;
    protected String action1;
    protected String startTime;
    protected String endTime;
    protected JsonWrapper data;
    protected JsonWrapper payloads;
    protected String[] trackingURLs;
    protected MessageActionType actionType;

    public MessageData(JsonWrapper json) {
        this.id = json.getString("id");
        this.campaignId = json.getString("campaign_id");
    }

    public MessageData(Bundle bundle) {
        if (bundle != null) {
            this.id = bundle.getString("id");
            this.campaignId = bundle.getString("campaign_id");
        }
    }

    /**
     * Reads nothing: the subclass reads its own fields from the parcel.
     */
    protected MessageData(Parcel parcel) {
    }

    /**
     * Maps the server's action words; null for null or an unknown word.
     */
    protected static MessageActionType convertStringToActionType(String actionType) {
        if ("url".equals(actionType)) {
            return MessageActionType.URL;
        }
        if ("upload_receipt".equals(actionType)) {
            return MessageActionType.UPLOAD_RECEIPT;
        }
        return null;
    }

    public String getMessageID() {
        return id;
    }

    public String getCampaignID() {
        return campaignId;
    }

    public String getHeader() {
        return header;
    }

    public String getSubHeader() {
        return subheader;
    }

    public String getDescription() {
        return description;
    }

    public String getIconURL() {
        return iconURL;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getActionURL() {
        return actionURL;
    }

    public MessageActionType getActionType() {
        return actionType;
    }

    /**
     * Logs the tap on the server and sends the message's tracking URLs.
     */
    public void notifyTapped() {
        Session.getInstance().logAction(TRACKING_EVENT_MESSAGE_CLICK, 1, id);
        Session.getInstance().sendTrackingURLs(trackingURLs);
    }
}
