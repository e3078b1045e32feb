package com.obvefen.example;

import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvefen.ServerTestBase;
import com.obvefen.api.message.feed.ui.ActivityFeedActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The SDK as a host app runs it: start against the API server's stand-in, open the feed screen
 * and print what each row shows. Run with: mvn test -Dtest=FeedExample
 */
public class FeedExample extends ServerTestBase {

    @Test
    public void run() throws Exception {
        startOnline();
        ActivityFeedActivity activity = Robolectric.buildActivity(ActivityFeedActivity.class).setup().get();

        ViewGroup swipeLayout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ListView listView = (ListView) swipeLayout.getChildAt(swipeLayout.getChildCount() - 1);
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ViewGroup card = (ViewGroup) ((ViewGroup) adapter.getView(i, null, listView)).getChildAt(0);
            ViewGroup texts = (ViewGroup) ((ViewGroup) card.getChildAt(0)).getChildAt(1);
            System.out.println("Row " + (i + 1) + ": " + ((TextView) texts.getChildAt(0)).getText()
                    + " | " + ((TextView) texts.getChildAt(1)).getText()
                    + " | " + ((TextView) card.getChildAt(1)).getText());
        }
    }
}
