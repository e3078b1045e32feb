/*
 * Content record filled from one JSON object, mapping keys such as external_id, created_at and
 * expires_on onto fields that the Content getters expose. Times stay as raw strings, and metadata
 * stays wrapped until it is requested.
 */
package com.obvefen.core.content.model;

import com.obvefen.api.content.data.Content;
import com.obvefen.json.JsonWrapper;

import org.json.JSONObject;

public class ContentItem implements Content {

  private String id;
  private String externalId;
  private String name;
  private String type;
  private String state;
  private String description;
  private int weight;
  private String image;
  private JsonWrapper metadata;
  private String createdTime;
  private String expireTime;
  private String updatedTime;

  public ContentItem(JsonWrapper data) {
    // A null source leaves every String field and metadata null and weight 0.
    if (data == null) return;   //sanity check

    id = data.getString("id");
    externalId = data.getString("external_id");
    name = data.getString("name");
    type = data.getString("type");
    state = data.getString("state");
    description = data.getString("description");
    // Weight is the only field read as an int; the others stay strings.
    weight = data.getInt("weight");
    image = data.getString("image");
    createdTime = data.getString("created_at");
    updatedTime = data.getString("updated_at");
    expireTime = data.getString("expires_on");
    // nested metadata object
    metadata = data.getObject("metadata");
  }

  public String getID() {
    return id;
  }

  public String getExternalID() {
    return externalId;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public String getState() {
    return state;
  }

  public String getImage() {
    return image;
  }

  public int getWeight() {
    return weight;
  }

  public String getCreatedTime() {
    return createdTime;
  }

  public String getUpdatedTime() {
    return updatedTime;
  }

  public String getExpireTime() {
    return expireTime;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Converts the wrapped metadata through toJSONObject on each call, and returns null when no
   * metadata object was read.
   */
  public JSONObject getMetadata() {
    return (metadata != null) ? metadata.toJSONObject() : null;
  }
}
