/*
 * Represents one order parsed from a JSON map and exposes its fields read-only except for the
 * status. The constructor maps the server's state string onto OrderStatus through
 * convertStringToOrderStatusType. updateStatus changes that status locally before handing the
 * whole order and its payloads to the session. A null map leaves every field null, including the
 * status.
 */
package com.obvefen.api.user.order.data;

import com.obvefen.json.JsonWrapper;
import com.obvefen.core.Session;

import org.json.JSONObject;

/**
 * Data representing an order on whether it was redeemed.
 * <p/>
 * Not to be confused with "Receipt".
 */
public class Order {

    /**
     * Possible Order status types.
     */
    public enum OrderStatus {
        AVAILABLE,
        REDEEMED,
        RECONCILED,
        REJECTED,
        PENDING,
        REDEMPTION_ERROR,
        EXPIRED
    }

    private String id;
    private String type;
    private String header;
    private String subheader;
    private String description;
    private String iconURL;
    private String imageURL;
    /**
     * Stays null only when the constructor receives a null map.
     */
    private OrderStatus status;
    private String createdTime;
    private String updatedTime;
    private String validUntil;
    private String legal;

    /**
     * campaignID and messageID come from "campaign_id" and "group_id"; data holds the nested
     * "data" object as a JSONObject, or null when absent.
     */
    private String campaignID;
    private String messageID;
    private JSONObject data;

    /**
     * Order data object.
     *
     * @param map
     *         The request data map
     */
    public Order(JsonWrapper map) {
        if (map != null) {
            this.id = map.getString("id");
            this.campaignID = map.getString("campaign_id");
            this.messageID = map.getString("group_id");
            this.type = map.getString("type");
            this.header = map.getString("header");
            this.subheader = map.getString("subheader");
            this.description = map.getString("description");
            this.iconURL = map.getString("icon_url");
            this.imageURL = map.getString("image_url");
            // The state string never yields a null status here, since unknown and missing values
            // fall back to PENDING.
            this.status = convertStringToOrderStatusType(map.getString("state"));
            this.createdTime = map.getString("created_at");
            this.updatedTime = map.getString("updated_at");
            this.legal = map.getString("legal");
            this.validUntil = map.getString("valid_until");

            // The nested object is fetched twice, once to test for null and once to convert it.
            if (map.getObject("data") != null) {
                this.data = map.getObject("data").toJSONObject();
            }
        }
    }

    public String getCampaignID() {
        return this.campaignID;
    }

    public String getMessageID() {
        return this.messageID;
    }

    public String getType() {
        return this.type;
    }

    public String getID() {
        return this.id;
    }

    public String getHeader() {
        return this.header;
    }

    public String getSubheader() {
        return this.subheader;
    }

    public String getDescription() {
        return this.description;
    }

    public String getIconURL() {
        return this.iconURL;
    }

    public String getImageURL() {
        return this.imageURL;
    }

    public OrderStatus getStatus() {
        return this.status;
    }

    public String getCreatedTime() {
        return this.createdTime;
    }

    public String getUpdatedTime() {
        return this.updatedTime;
    }

    public String getValidUntil() {
        return this.validUntil;
    }

    public String getLegal() {
        return this.legal;
    }

    public JSONObject getData() {
        return this.data;
    }

    /**
     * Update Redemption Status, update and persist local value for Order and push this to the server
     *
     * @param status
     *         The OrderStatus that you want to update this order to.
     * @param payloads
     *         The Extras/Payloads regarding this redemption that is applied to the server.
     *
     * @return False if the given status is null. <br/>
     *         True otherwise.
     */
    public boolean updateStatus(OrderStatus status, JSONObject payloads) {
        // A null status is rejected before anything changes, so neither the local value nor the
        // session is touched.
        if (status == null) {
            return false;
        }
        // The local status is set first, so the session receives this order already carrying the
        // new value.
        this.status = status;

        // The session is called with this order and the caller's payloads as given; the true
        // returned below does not depend on the outcome of this call.
        Session.getInstance().updateOrderStatus(this, payloads);

        return true;
    }

    /**
     * Starts at PENDING and switches on the exact, case-sensitive server string; with no default
     * branch, null and any unlisted value keep PENDING, e.g. "Redeemed" or "cancelled" both give
     * PENDING.
     */
    protected OrderStatus convertStringToOrderStatusType(String typeString) {
        OrderStatus status = OrderStatus.PENDING;
        if (typeString != null) {
            switch (typeString) {
                case "available":
                    status = OrderStatus.AVAILABLE;
                    break;
                // "used" and "redeemed" are aliases for the same REDEEMED status.
                case "used":
                case "redeemed":
                    status = OrderStatus.REDEEMED;
                    break;
                case "reconciled":
                    status = OrderStatus.RECONCILED;
                    break;
                case "pending":
                    status = OrderStatus.PENDING;
                    break;
                case "rejected":
                    status = OrderStatus.REJECTED;
                    break;
                case "expired":
                    status = OrderStatus.EXPIRED;
                    break;
                case "redemption_error":
                    status = OrderStatus.REDEMPTION_ERROR;
                    break;
            }
        }
        return status;
    }
}
