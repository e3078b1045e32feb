/*
 * Builds a feed message from a JSON object. The id, campaign id and dates are always read from the
 * top level. Content and action fields come from the nested template only when the template's type
 * starts with the internal prefix.
 */
package com.obvefen.api.message.feed.data;

import com.obvefen.api.message.data.MessageData;
import com.obvefen.json.JsonWrapper;

public class FeedMessageData extends MessageData {

    /**
     * Feed message fields.
     */
    private String icon;
    private String image;

    /**
     * Feed message constants.
     */
    private static final String FEED_MESSAGE_ICON = "icon";
    private static final String FEED_MESSAGE_IMAGE = "image";
    /**
     * Prefix a template type must carry for its data, message and action sections to be read; any
     * other type leaves those fields unset by this constructor.
     */
    private static final String INTERNAL_TYPE = "internal_";


    public FeedMessageData(JsonWrapper json) {
        super(json);

        // Runs after super(json), so these assignments replace any value the superclass gave the
        // same fields.
        this.id = json.getString("group_id");
        this.campaignId = json.getString("campaign_id");

        // Template properties.
        final JsonWrapper template = json.getJsonObject("template");
        if (template != null) {
            this.type = template.getString("type");
            // The null check guards startsWith. A template without a type, or with a type lacking
            // the prefix, skips every section below.
            if (null != type && this.type.startsWith(INTERNAL_TYPE)) {
                this.data = template.getJsonObject("data");

                // Message and action sections of the template.
                final JsonWrapper message = template.getJsonObject("message");
                final JsonWrapper action = template.getJsonObject("action");

                // The message and action sections are optional independently; a missing one leaves
                // its fields untouched.
                if (message != null) {
                    this.header = message.getString("header");
                    this.subheader = message.getString("subheader");
                    this.description = message.getString("description");

                    this.icon = message.getString(FEED_MESSAGE_ICON);
                    this.iconURL = message.getString("icon_url");
                    this.image = message.getString(FEED_MESSAGE_IMAGE);
                    this.imageURL = message.getString("image_url");
                }

                // If action is present.
                if (action != null) {

                    // Read action properties.
                    this.actionURL = action.getString("url");
                    this.trackingURLs = action.getList("tracking_urls", String.class);
                    this.payloads = action.getJsonObject("event_meta_data");

                    // Convert string type of action to MessageAction
                    this.actionType = convertStringToActionType(action.getString("type"));
                }
            }
        }

        // Read even when there is no template or the type is not internal.
        this.startTime = json.getString("start_date");
        this.endTime = json.getString("end_date");
    }

    public String getIcon() {
        return icon;
    }

    public String getImage() {
        return image;
    }
}
