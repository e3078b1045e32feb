/*
 * Shows the message manager's feed as a full-screen list inside a pull-to-refresh layout. The list
 * is fetched again from the ObveFen singleton's message manager on create, on each resume and
 * whenever onMessageUpdated reports a change. A swipe only asks the manager to refresh, and the
 * spinner is cleared in onMessageUpdated. Results for the receipt-upload request code are reported
 * with a toast.
 */
package com.obvefen.api.message.feed.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.obvefen.api.BaseActivity;
import com.obvefen.api.ObveFen;
import com.obvefen.api.message.data.MessageData;
import com.obvefen.core.Session;
import com.obvefen.core.messaging.MessageFeedAdapter;

import java.util.List;

public class ActivityFeedActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeLayout;
    private ListView listView;
    private MessageFeedAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        swipeLayout = new SwipeRefreshLayout(this);
        swipeLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        listView = new ListView(this);
        listView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // Height zero and a null drawable together remove the separators, so each row supplies its
        // own spacing.
        listView.setDividerHeight(0);
        listView.setDivider(null);

        swipeLayout.addView(listView);

        // Registering this activity makes a pull-down gesture call onRefresh.
        swipeLayout.setOnRefreshListener(this);

        setContentView(swipeLayout);

        // The adapter starts with the list as it is now; later updates go through setMessages
        // rather than a new adapter.
        listAdapter = new MessageFeedAdapter(this, getMessagesList());
        listView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every return to the activity, so changes made while it was in the
        // background appear.
        listAdapter.setMessages(getMessagesList());
    }

    @Override
    public void onMessageUpdated(final ObveFen obveFen, final MessageData messageData) {
        // The swipe gesture shows the refresh indicator, and this is the only place that clears
        // it.
        swipeLayout.setRefreshing(false);
        listAdapter.setMessages(getMessagesList());
    }

    @Override
    public void onTierOffersUpdated(final ObveFen obveFen, final String s) {
        // Ignore
    }

    private List<MessageData> getMessagesList() {
        return ObveFen.getInstance().getMessageManager().getMessagesList();
    }

    @Override
    public void onRefresh() {
        // Only asks for a refresh; the list shown is replaced when onMessageUpdated runs.
        ObveFen.getInstance().getMessageManager().refreshMessagesList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, and result codes other than OK and CANCELED, produce no toast.
        if (requestCode == Session.UPLOAD_RECEIPT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "Receipt uploaded!", Toast.LENGTH_SHORT).show();
            } else if (resultCode == RESULT_CANCELED) {
                // Shown when the cancel carries no Intent; otherwise the Intent's "result" extra
                // replaces it.
                String result = "Back button";
                if (data != null) {
                    result = data.getStringExtra("result");
                }

                Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
