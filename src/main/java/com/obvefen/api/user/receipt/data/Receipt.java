/*
 * Represents one receipt parsed from a JSON map and maps the server's state string onto three
 * statuses. The linked promotion and order are filled in only by the setters. Besides getters, it
 * can open the receipt's details page through ObveFen and report click, seen and presented events
 * to the session, each keyed by the receipt id. A null map leaves every field null.
 */
package com.obvefen.api.user.receipt.data;

import android.util.Log;

import com.obvefen.api.ObveFen;
import com.obvefen.api.message.feed.data.FeedMessageData;
import com.obvefen.api.user.order.data.Order;
import com.obvefen.json.JsonWrapper;
import com.obvefen.core.Session;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Data representing a receipt on whether it was approved / validated or not.
 * <p/>
 * Not to be confused with "Order".
 */
public class Receipt {

    /**
     * Possible Receipt status types.
     */
    public enum ReceiptStatusType {
        APPROVED,
        PENDING,
        REJECTED
    }

    /**
     * Event names passed to Session.logAction by the three notify methods.
     */
    private static final String TRACKING_EVENT_RECEIPT_CLICK = "click_receipt";
    private static final String TRACKING_EVENT_RECEIPT_SEEN = "seen_receipt";
    private static final String TRACKING_EVENT_RECEIPT_PRESENT = "present_receipt";

    private String id;
    private String name;
    private ReceiptStatusType status;
    private String imageURL;
    private String detailsURL;

    private String campaignID;
    private String messageID;

    /**
     * promotion and order are never read from the JSON map; they stay null until setPromotion or
     * setOrder is called.
     */
    private FeedMessageData promotion;
    private Order order;
    private String error;
    private String createdTime;
    private String updatedTime;
    private String reason;

    /**
     * Kept as the wrapper read from "event_meta_data" and converted to a JSONObject on each
     * getPayloads call.
     */
    private JsonWrapper payloads;

    /**
     * Receipt data object from JSONObject.
     *
     * @param map
     *         The request data map
     */
    public Receipt(JsonWrapper map) {
        if (map != null) {
            this.id = map.getString("id");
            this.name = map.getString("name");
            this.campaignID = map.getString("campaign_id");
            this.messageID = map.getString("group_id");
            this.detailsURL = map.getString("show_url");
            // Unlike Order, a missing or unknown state is also logged before falling back to
            // PENDING.
            this.status = convertStringToReceiptStatusType(map.getString("state"));
            this.imageURL = map.getString("image");
            this.createdTime = map.getString("created_at");
            this.updatedTime = map.getString("updated_at");
            this.reason = map.getString("reason");

            this.payloads = map.getObject("event_meta_data");
        }
    }

    public String getID() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getCampaignID() {
        return this.campaignID;
    }

    public String getMessageID() {
        return this.messageID;
    }

    public ReceiptStatusType getStatus() {
        return this.status;
    }

    public String getImageURL() {
        return this.imageURL;
    }

    public String getDetailsURL() {
        return this.detailsURL;
    }

    public FeedMessageData getPromotion() {
        return this.promotion;
    }

    public Order getOrder() {
        return this.order;
    }

    public String getCreatedTime() {
        return this.createdTime;
    }

    public String getUpdatedTime() {
        return this.updatedTime;
    }

    public String getReason() {
        return this.reason;
    }

    /**
     * Returns null when the map had no "event_meta_data" object.
     */
    public JSONObject getPayloads() {
        return payloads != null ? payloads.toJSONObject() : null;
    }

    public void setPromotion(FeedMessageData promotion) {
        this.promotion = promotion;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    /**
     * Each status accepts two server strings, e.g. "new" gives PENDING and "invalid" gives
     * REJECTED; matching is exact and case-sensitive.
     */
    protected ReceiptStatusType convertStringToReceiptStatusType(String typeString) {
        ReceiptStatusType status;

        if (typeString != null) {
            switch (typeString) {
                case "pending":
                case "new":
                    status = ReceiptStatusType.PENDING;
                    break;
                case "approved":
                case "valid":
                    status = ReceiptStatusType.APPROVED;
                    break;
                case "rejected":
                case "invalid":
                    status = ReceiptStatusType.REJECTED;
                    break;
                // Any other string, e.g. "Approved" with a capital letter, falls back to PENDING,
                // and is logged only when the ObveFen.Receipt tag is loggable at ERROR.
                default:
                    if (Log.isLoggable("ObveFen.Receipt", Log.ERROR)) {
                        Log.e("ObveFen.Receipt", String.format(Locale.US,
                                "Invalid receipt status: %s! Set to PENDING.", typeString));
                    }
                    status = ReceiptStatusType.PENDING;
                    break;
            }
        } else {
            // A null state takes the same fallback with its own log message.
            if (Log.isLoggable("ObveFen.Receipt", Log.ERROR)) {
                Log.e("ObveFen.Receipt", "Receipt status is null! Set to PENDING.");
            }
            status = ReceiptStatusType.PENDING;
        }

        return status;
    }

    /*
     * Track events
     */

    /**
     * Method that presents the receipt's details page.
     *
     * @return
     *      true if the receipt details can be shown, false otherwise.
     */
    public boolean presentDetailsPage() {
        // An absent or empty details URL returns false without asking ObveFen to open anything.
        if (this.detailsURL == null || this.detailsURL.isEmpty()) {
            return false;
        }
        // The result of presentActivity is passed through unchanged.
        return ObveFen.getInstance().presentActivity(ObveFen.ActivityType.PORTAL, this.detailsURL);
    }

    /**
     * Method that notifies the server the user tapped/clicked on the receipt.
     */
    public void notifyTapped() {
        // All three notify methods log one event with the same second argument 1 and this
        // receipt's id, and differ only in the event name; a receipt built from a null map logs
        // with a null id.
        Session.getInstance().logAction(TRACKING_EVENT_RECEIPT_CLICK, 1, this.id);
    }

    /**
     * Method that notifies the server the receipt was seen.
     */
    public void notifySeen() {
        Session.getInstance().logAction(TRACKING_EVENT_RECEIPT_SEEN, 1, this.id);
    }

    /**
     * Method that notifies the server the receipt details was presented.
     */
    public void notifyPresented() {
        Session.getInstance().logAction(TRACKING_EVENT_RECEIPT_PRESENT, 1, this.id);
    }

}
