package com.obvefen.api.message;

import android.app.Activity;

import com.obvefen.api.BaseActivity;
import com.obvefen.api.ObveFen;
import com.obvefen.api.message.data.MessageData;
import com.obvefen.api.message.feed.data.FeedMessageData;
import com.obvefen.core.Session;
import com.obvefen.json.JsonWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the message feed and runs the messages' actions.
 */
public class MessageManager {

    private List<MessageData> messages = new ArrayList<>();

    public List<MessageData> getMessagesList() {
        return messages;
    }

    /**
     * Reloads the feed from the server in the background. The current activity then hears
     * onMessageUpdated, also when the server could not be reached and the list stays as it was.
     */
    public void refreshMessagesList() {
        Session.getInstance().request("GET", "messages", null, new Session.Callback() {
            @Override
            public void onResult(JsonWrapper answer, String error) {
                if (answer != null) {
                    List<MessageData> list = new ArrayList<>();
                    for (JsonWrapper message : Session.wrapAll(answer, "messages")) {
                        list.add(new FeedMessageData(message));
                    }
                    messages = list;
                }

                Activity activity = Session.getInstance().getCurrentActivity();
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).onMessageUpdated(ObveFen.getInstance(), null);
                }
            }
        });
    }

    /**
     * Runs the action of the feed message with the given id; an unknown id does nothing.
     *
     * @param requestCode the request code of the screen the action opens, -1 for no result
     */
    public void executeMessageAction(String messageID, int requestCode) {
        for (MessageData message : messages) {
            if (message.getMessageID() != null && message.getMessageID().equals(messageID)) {
                executeAction(message, requestCode);
                return;
            }
        }
    }

    private void executeAction(MessageData message, int requestCode) {
        if (message.getActionType() == MessageData.MessageActionType.URL) {
            ObveFen.getInstance().presentActivity(ObveFen.ActivityType.PORTAL, message.getActionURL());
        } else if (message.getActionType() == MessageData.MessageActionType.UPLOAD_RECEIPT) {
            Map<String, String> extras = new HashMap<>();
            extras.put("campaign_id", message.getCampaignID());
            extras.put("group_id", message.getMessageID());
            Session.getInstance().startUploadReceiptActivity(Session.getInstance().getCurrentActivity(), extras,
                    requestCode != -1);
        }
    }
}
