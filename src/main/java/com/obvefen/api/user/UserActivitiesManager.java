package com.obvefen.api.user;

import android.app.Activity;

import com.obvefen.api.user.order.data.Order;
import com.obvefen.api.user.receipt.data.Receipt;
import com.obvefen.api.user.receipt.ui.ReceiptActivity;
import com.obvefen.core.Session;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Thin facade: every call is delegated to the Session singleton, so results reflect that shared
 * session state.
 */
public class UserActivitiesManager {
    public static final String RECEIPT_ATTRIBUTE_TITLE = "title";

    public static final String RECEIPT_ATTRIBUTE_DESCRIPTION = "description";

    /*
	 * User activities methods
	 */

    /**
     * Gets the user activities JSONObject.
     *
     * @return A JSONObject with the user activities.
     */
    public JSONObject getUserActivities() {
        // Returns a JSONObject built from the session's user activities data on each call.
        return Session.getInstance().getUserActivitiesData().toJSONObject();
    }

    /**
     * Gets receipts.
     *
     * @return List of receipts of the user
     */
    public List<Receipt> getReceipts() {
        return Session.getInstance().getReceipts();
    }

    /**
     * Gets orders.
     *
     * @return List of orders of the user
     */
    public List<Order> getOrders() {
        return Session.getInstance().getOrders();
    }

    /**
     * Refreshes user's activities.
     *
     * @return true if activities are refreshed, false otherwise
     */
    public boolean refreshUserActivities() {
        // The boolean comes straight from the session's refresh call.
        return Session.getInstance().refreshUserActivities();
    }

    /**
     * Presents an upload receipt activity with the given extra data to be uploaded.
     *
     * @param activity   current visible activity
     * @param extrasData a map of name-value string pairs that contains extra data to be uploaded
     */
    public void startUploadReceiptActivity(Activity activity, Map<String, String> extrasData) {
        Session.getInstance().startUploadReceiptActivity(activity, extrasData, true);
    }

    /**
     * Set the upload receipt activity color template.
     *
     * @param titleBackgroundColor title background color
     * @param titleTextColor       title text color
     * @param caption1TextColor    caption top text color
     * @param caption2TextColor    caption bottom text color
     * @param buttonColor          button color
     */
    public void setUploadReceiptActivityColors(String titleBackgroundColor, String titleTextColor, String caption1TextColor, String caption2TextColor, String buttonColor) {
        // Static call on ReceiptActivity, so the colors are not bound to any one activity
        // instance. Set them before starting the upload activity.
        ReceiptActivity.setUploadReceiptActivityColors(titleBackgroundColor, titleTextColor, caption1TextColor, caption2TextColor, buttonColor);
    }
}
