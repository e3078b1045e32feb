/*
 * Adapter that renders message feed rows for a list view. It keeps its own copy of the messages
 * and builds each row from a MessageFeedView. Each row shows the header, sub-header, an optional
 * description and images loaded through Picasso. A tap runs the message's action through the
 * message manager and then marks the message as tapped.
 */
package com.obvefen.core.messaging;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvefen.api.ObveFen;
import com.obvefen.api.message.data.MessageData;
import com.obvefen.api.message.feed.ui.MessageFeedView;
import com.obvefen.core.Session;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MessageFeedAdapter extends BaseAdapter {
    /**
     * Filled by copying, so changes to the caller's list show only after setMessages.
     */
    private List<MessageData> messages = new ArrayList<>();
    private Activity activity;

    public MessageFeedAdapter(Activity activity, List<MessageData> messages){
        this.activity = activity;
        this.messages.addAll(messages);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    public void setMessages(List<MessageData> messages){
        this.messages.clear();
        this.messages.addAll(messages);

        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id, so ids follow list order rather than message identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new MessageFeedView is created on every call, but its views are used only when there
        // is no recycled row.
        MessageFeedView messageFeedView = new MessageFeedView(activity);

        if (convertView == null) {
            convertView = messageFeedView.layoutBg;
            // Rows fill the parent in both width and height.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

            holder = new ViewHolder();
            holder.headerTextView = messageFeedView.headerTextView;
            holder.subHeaderTextView = messageFeedView.subHeaderTextView;
            holder.descriptionTextView = messageFeedView.descriptionTextView;
            holder.iconImageView = messageFeedView.iconImageView;
            holder.messageImageView = messageFeedView.messageImageView;

            // The holder kept in the tag lets a recycled row reach its child views again without
            // new lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MessageData data = messages.get(position);
        holder.headerTextView.setText(data.getHeader());
        holder.subHeaderTextView.setText(data.getSubHeader());
        // TextUtils.isEmpty covers both null and empty text. GONE collapses the description so no
        // blank space remains.
        if (!TextUtils.isEmpty(data.getDescription())) {
            holder.descriptionTextView.setText(data.getDescription());
            holder.descriptionTextView.setVisibility(View.VISIBLE);
        } else {
            holder.descriptionTextView.setVisibility(View.GONE);
        }

        Picasso.with(activity).load(data.getIconURL()).into(holder.iconImageView);

        // A missing image may arrive as null or as the literal text "null"; either one hides the
        // image view.
        if (data.getImageURL() != null && !data.getImageURL().equals("null")) {
            Picasso.with(activity).load(data.getImageURL()).into(holder.messageImageView);
            holder.messageImageView.setVisibility(View.VISIBLE);
        } else {
            holder.messageImageView.setVisibility(View.GONE);
        }

        // The listener is set again on every bind, so a recycled row acts on the message it now
        // shows, captured as data.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ObveFen.getInstance().getMessageManager().executeMessageAction(data.getMessageID(), Session.UPLOAD_RECEIPT_REQUEST_CODE);
                data.notifyTapped();
            }
        });

        return convertView;
    }

    class ViewHolder {
        private TextView headerTextView;
        private TextView subHeaderTextView;
        private TextView descriptionTextView;
        private ImageView iconImageView;
        private ImageView messageImageView;
    }
}
