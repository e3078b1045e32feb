package com.obvefen.core.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvefen.ServerTestBase;
import com.obvefen.core.Session;
import com.obvefen.core.content.model.ContentItem;

import org.json.JSONObject;
import org.junit.Test;

public class ContentFetcherTest extends ServerTestBase {

    @Test
    public void fetchesTaggedItemsOnceUnlessForced() throws Exception {
        startOnline();
        ContentFetcher fetcher = new ContentFetcher();
        assertTrue(fetcher.fetchContent("a,b", false));
        waitFor(() -> fetcher.getItems().size() == 2);

        ContentItem item = fetcher.getItems().get(0);
        // The fields are joined in getter order, and the expected image URL is built from
        // server.url.
        assertEquals("k1 x1 Welcome article published Hello 2 " + server.url + "images/k1.png 2026-12-01 2026-12-02 2027-01-01",
                String.join(" ", item.getID(), item.getExternalID(), item.getName(), item.getType(), item.getState(),
                        item.getDescription(), "" + item.getWeight(), item.getImage(), item.getCreatedTime(),
                        item.getUpdatedTime(), item.getExpireTime()));
        assertEquals("red", item.getMetadata().getString("color"));
        assertEquals("Recipes", fetcher.getItems().get(1).getName());

        // k4 carries only tag b, so the server's tag filter would return it; the count staying at
        // 2 after the unforced call shows that the fetcher kept its first result.
        server.content.put(new JSONObject("{id:k4,name:New,tags:[b]}"));
        fetcher.fetchContent("a,b", false);
        // A call sent after it on the same serial executor: once it is back, a fetch would be too.
        Session.getInstance().logAction("fence", 1, "f");
        waitFor(() -> server.actions.size() == 1);
        assertEquals(2, fetcher.getItems().size());

        fetcher.fetchContent("a,b", true);
        waitFor(() -> fetcher.getItems().size() == 3);
    }
}
