package com.obvefen.api.reward.data;

import com.obvefen.json.JsonWrapper;

public class Reward {

    private String id;
    private String name;
    private int pointValue;
    private String imageURL;
    private String type;
    private String validUntil;
    private String url;
    private String tier;

    /**
     * JSON keys for the fields. "image" fills imageURL and "expires_at" fills validUntil, so field
     * names and keys differ.
     */
    private static final String REWARD_ID = "id";
    private static final String REWARD_NAME = "name";
    private static final String REWARD_POINTS = "points";
    private static final String REWARD_IMAGE_URL = "image";
    private static final String REWARD_TYPE = "type";
    private static final String REWARD_EXPIRES_AT = "expires_at";
    private static final String REWARD_URL = "url";
    private static final String REWARD_TIER = "tier";

    /**
     * The Reward data object.
     *
     * @param data
     *    The request data
     */
    public Reward(JsonWrapper data) {
        // A null data object leaves every string null and pointValue at 0.
        if (data != null) {
            this.id = data.getString(REWARD_ID);
            this.name = data.getString(REWARD_NAME);
            this.pointValue = data.getInt(REWARD_POINTS);
            this.imageURL = data.getString(REWARD_IMAGE_URL);
            this.type = data.getString(REWARD_TYPE);
            // Kept as the raw server string and never parsed into a date.
            this.validUntil = data.getString(REWARD_EXPIRES_AT);
            this.url = data.getString(REWARD_URL);
            this.tier = data.getString(REWARD_TIER);
        }
    }

    /**
     * Gets the Reward ID.
     *
     * @return
     *    The Reward ID.
     */
    public String getId() {
        return id;
    }

    /**
     * Gets the Reward name.
     *
     * @return
     *    The Reward name.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the Reward point value.
     *
     * @return
     *    The Reward point value.
     */
    public int getPointValue() {
        return pointValue;
    }

    /**
     * Gets the Reward image URL.
     *
     * @return
     *    The Reward image URL.
     */
    public String getImageURL() {
        return imageURL;
    }

    /**
     * Gets the Reward type.
     *
     * @return
     *    The Reward type.
     */
    public String getType() {
        return type;
    }

    /**
     * Gets the Reward valid until date.
     *
     * @return
     *    The Reward valid until date.
     */
    public String getValidUntil() {
        return validUntil;
    }

    /**
     * Gets the Reward URL.
     *
     * @return
     *    The Reward URL.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Gets the Reward tier.
     *
     * @return
     *    The Reward tier.
     */
    public String getTier() {
        return tier;
    }

}
