/*
 * Thin front for the Session singleton: fetch requests pass straight to Session, and getItems
 * reads Session's current content items and keeps them in a field.
 */
package com.obvefen.core.content;

import com.obvefen.core.Session;
import com.obvefen.core.content.model.ContentItem;

import java.util.ArrayList;
import java.util.List;

public class ContentFetcher {

    private List<ContentItem> items = new ArrayList<>();

    /**
     * Returns true whatever Session does with the request.
     */
    public boolean fetchContent(String tags, boolean force) {
        Session.getInstance().fetchContent(tags, force);

        return true;
    }

    /**
     * @return the items of the last completed fetch.
     */
    public List<ContentItem> getItems() {
        items = Session.getInstance().getContentItems();
        return items;
    }
}
