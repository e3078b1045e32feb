/*
 * A card view for one feed message. The constructors build a fixed view tree with an icon, header,
 * subheader, description and image on a grey backdrop. setFeedMessageData fills that tree and
 * wires the click. present adds the card to the host ViewGroup given to setFeedMessageViewGroup,
 * slides it in and starts a timer that dismisses it after seven seconds. dismiss cancels that
 * timer, can slide the card out, and finishDismissal removes it from the host, so the host must be
 * set before present.
 */
package com.obvefen.api.message.feed.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvefen.api.message.data.MessageData;
import com.obvefen.core.DisplayUtils;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

public class MessageFeedView extends MessageView {

    /**
     * --------------------------------------------------------------------------------------------
     * Enums
     * --------------------------------------------------------------------------------------------
     */
    public static enum feedMessagePresentationStyle { FROM_BOTTOM, FROM_TOP, FROM_LEFT }

    /**
     * --------------------------------------------------------------------------------------------
     * Static Constants
     * --------------------------------------------------------------------------------------------
     */
    private static final String TAG = "MessageFeedView";
    /**
     * Milliseconds from present until DismissTask fires. The slide-in ends after 800 ms (400
     * offset plus 400 duration), so the card rests fully visible for about 6.2 seconds.
     */
    private static final int DEFAULT_DISMISS_TIME = 7000;

    /**
     * --------------------------------------------------------------------------------------------
     * Fields
     * --------------------------------------------------------------------------------------------
     */
    private feedMessagePresentationStyle presentationStyle = feedMessagePresentationStyle.FROM_BOTTOM;
    /**
     * Set by scheduleDismissTimer and cleared by cancelDismissTimer. Its task runs on the Timer's
     * own thread, which is why DismissTask hops to the UI thread.
     */
    private Timer dismissTimer;

    /**
     * Dereferenced by both present and finishDismissal, so it must be non-null before either runs.
     */
    protected ViewGroup feedMessageViewGroup;
    /**
     * Kept for the Picasso image loads in setFeedMessageData.
     */
    private Context _context;

    /**
     * These views are created by setLayout during construction and refilled by each
     * setFeedMessageData call.
     */
    public TextView headerTextView;
    public TextView subHeaderTextView;
    public TextView descriptionTextView;
    public ImageView iconImageView;
    public ImageView messageImageView;
    public LinearLayout layoutBg;

    /**
     * Autostub constructor.
     * @param context the Context the view is running in, through which it can access the current theme, resources, etc.
     */
    public MessageFeedView(Context context) {
        super(context);
        // setLayout takes the context as a parameter because _context is assigned only after it
        // returns.
        setLayout(context);
        _context = context;
    }

    public MessageFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayout(context);
        _context = context;
    }

    @Override
    public void setFeedMessageData(final MessageData message) {
        super.setFeedMessageData(message);

        // Populate the UI View.
        headerTextView.setText(message.getHeader());
        subHeaderTextView.setText(message.getSubHeader());
        // TextUtils.isEmpty is true for both null and "", and either hides the description so the
        // card leaves no blank gap.
        if (!TextUtils.isEmpty(message.getDescription())) {
            descriptionTextView.setText(message.getDescription());
            descriptionTextView.setVisibility(View.VISIBLE);
        } else{
            descriptionTextView.setVisibility(View.GONE);
        }


        // The icon is requested whatever its URL. The image below is guarded instead.
        Picasso.with(_context)
                .load(message.getIconURL())
                .into(iconImageView);

        // The literal text "null" counts as no URL, the same as a real null, and hides the image
        // view.
        if ((message.getImageURL() != null )&& (!message.getImageURL().equals("null"))) {
            Picasso.with(_context)
                    .load(message.getImageURL())
                    .into(messageImageView);
            messageImageView.setVisibility(View.VISIBLE);
        } else {
            messageImageView.setVisibility(View.GONE);
        }
        // The listener is replaced on each call, so a reused view only acts on its latest message.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Taps do nothing unless there is an action URL, using the same "null" text rule
                // as the image. The URL is copied into the inherited url field first because tap
                // passes that field to presentActivity. tap then dismisses without animation
                // before the message is notified.
                if ((message.getActionURL() != null) && !message.getActionURL().equals("null")) {
                    url = message.getActionURL();
                    MessageFeedView.this.tap();
                    message.notifyTapped();
                }
            }
        });

    }

    /**
     * Sets the layout parameters for the feed message view (height to WRAP_CONTENT, and width to
     * MATCH_PARENT) based on the presentation style (FROM_TOP, FROM_BOTTOM, FROM_LEFT).
     */
    private void setLayoutParams() {
        // Set the layout params.
        final RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Formats the view depending on the presentation style.
        if (presentationStyle == feedMessagePresentationStyle.FROM_TOP) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            // FROM_BOTTOM and FROM_LEFT both pin the card to the bottom edge; FROM_LEFT differs
            // only in sliding horizontally.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        // This calls the inherited one-argument View.setLayoutParams, not this private no-argument
        // method.
        setLayoutParams(params);
    }

    /**
     * Builds the tree: a grey vertical layoutBg holds a white card. The card holds a top row (a
     * fixed-size icon beside a column of header and subheader), then the description, then the
     * image.
     */
    private void setLayout(Context context) {
        // Setup view.
        layoutBg = new LinearLayout(context);
        final ViewGroup.LayoutParams outerLayoutParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBg.setLayoutParams(outerLayoutParams);
        layoutBg.setBackgroundColor(Color.parseColor("#d3d6db"));
        layoutBg.setOrientation(LinearLayout.VERTICAL);

        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams topBottomMarginParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int cardPadding = DisplayUtils.dpToPx(12, context);
        linearLayout.setPadding(cardPadding,cardPadding,cardPadding,cardPadding);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        // The margins sit on the card, so the grey layoutBg shows as bands above and below it.
        topBottomMarginParam.bottomMargin = DisplayUtils.dpToPx(10, context);
        topBottomMarginParam.topMargin = DisplayUtils.dpToPx(10, context);
        linearLayout.setLayoutParams(topBottomMarginParam);

        LinearLayout topLinearLayout = new LinearLayout(context);
        final LinearLayout.LayoutParams topLinearLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        topLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        topLinearLayout.setLayoutParams(topLinearLayoutParams);

        iconImageView = new ImageView(context);
        final ViewGroup.LayoutParams iconImageParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Overrides the MATCH_PARENT and WRAP_CONTENT given to the constructor, making the icon a
        // fixed square.
        iconImageParams.width = DisplayUtils.dpToPx(40, context);
        iconImageParams.height = DisplayUtils.dpToPx(40, context);
        iconImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconImageView.setLayoutParams(iconImageParams);

        LinearLayout textVerticalLayout = new LinearLayout(context);
        final LinearLayout.LayoutParams textVerticalLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        textVerticalLayout.setOrientation(LinearLayout.VERTICAL);
        textVerticalLayout.setPadding(DisplayUtils.dpToPx(10, context), 0, 0, 0);
        textVerticalLayout.setLayoutParams(textVerticalLayoutParams);

        headerTextView = new TextView(context);
        // One params object is shared by the header, subheader and description, so changing it
        // changes all three.
        final ViewGroup.LayoutParams textViewParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        headerTextView.setTextSize(14);
        headerTextView.setTypeface(Typeface.DEFAULT_BOLD);
        headerTextView.setTextColor(Color.parseColor("#000000"));
        headerTextView.setLayoutParams(textViewParams);

        subHeaderTextView = new TextView(context);
        subHeaderTextView.setTextSize(12);
        subHeaderTextView.setTextColor(Color.parseColor("#8c909b"));
        subHeaderTextView.setLayoutParams(textViewParams);

        textVerticalLayout.addView(headerTextView);
        textVerticalLayout.addView(subHeaderTextView);

        topLinearLayout.addView(iconImageView);
        topLinearLayout.addView(textVerticalLayout);

        descriptionTextView = new TextView(context);
        descriptionTextView.setTextSize(14);
        descriptionTextView.setTextColor(Color.parseColor("#000000"));
        // Padding goes only on the right and bottom; the left edge aligns with the icon above.
        descriptionTextView.setPadding(0, 0, DisplayUtils.dpToPx(13, context), DisplayUtils.dpToPx(5, context));
        descriptionTextView.setLayoutParams(textViewParams);



        messageImageView = new ImageView(context);
        // MarginLayoutParams is needed for topMargin, which spaces the image below the
        // description.
        final ViewGroup.MarginLayoutParams imageParams =
                new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams.topMargin = DisplayUtils.dpToPx(12, context);
        messageImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // With WRAP_CONTENT height, adjustViewBounds lets the image view's height follow the
        // loaded image's aspect ratio.
        messageImageView.setAdjustViewBounds(true);

        messageImageView.setLayoutParams(imageParams);

        // Add views.
        linearLayout.addView(topLinearLayout);
        // Children stack vertically in the order they are added: top row, description, image.
        linearLayout.addView(descriptionTextView);
        linearLayout.addView(messageImageView);



        // The whole tree hangs under this RelativeLayout through layoutBg.
        layoutBg.addView(linearLayout);
        // Add views.
        addView(layoutBg);
    }

    /**
     * Sets the parent ViewGroup for the feed message view.
     * @param feedMessageViewGroup ViewGroup to insert the FeedMessageView into.
     */
    public void setFeedMessageViewGroup(ViewGroup feedMessageViewGroup) {
        this.feedMessageViewGroup = feedMessageViewGroup;
    }

    /**
     * Presents the message with a default animation depending on the presentation style.
     */
    @Override
    public void present() {
        // The superclass notifies the listener's onPresented before the card is attached.
        super.present();
        // Must run before addView, because getLayoutParams then returns the params with the top or
        // bottom rule.
        setLayoutParams();
        feedMessageViewGroup.addView(this, getLayoutParams());
        // The slide waits 400 ms, then moves for 400 ms.
        this.startAnimation(createPresentAnimation());
        // The timer counts from present, not from the end of the slide-in.
        scheduleDismissTimer();
    }

    /**
     * Dismiss the message and remove it from parent view if no animation. Dismiss the message
     * @param animated Boolean flag to determine whether an animation should be played (set to true) or not (set to false).
     */
    @Override
    public void dismiss(boolean animated) {
        // The listener's onDismissed fires before any animation, while the card is still attached.
        super.dismiss(animated);
        // Stops a pending DismissTask from dismissing again after a manual dismiss. When
        // DismissTask itself calls this, it cancels the timer that has already fired.
        cancelDismissTimer();
        if (animated) {
            Animation animation = createDismissAnimation();
            this.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // post runs finishDismissal on a later pass of the UI thread instead of inside
                    // the animation callback. Removal happens about 800 ms after dismiss(true).
                    MessageFeedView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            finishDismissal();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            // Without animation the card is removed at once; tap takes this path.
            finishDismissal();
        }
    }

    /**
     * Method called when dismissal completely finishes so that the view can be removed from parent.
     */
    @Override
    protected void finishDismissal() {
        super.finishDismissal();
        // Detaches the card from the host given to setFeedMessageViewGroup.
        feedMessageViewGroup.removeView(this);
    }


    /**
     * TimerTask which dismisses the feed message after set time.
     */
    private class DismissTask extends TimerTask {
        @Override
        public void run() {
            // The cast requires the view's context to be an Activity. runOnUiThread is needed
            // because this method runs on the Timer's thread, and views may only be changed on the
            // UI thread.
            Activity activity = (Activity) MessageFeedView.this.getContext();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismiss(true);
                }
            });
        }
    }

    /**
     * Starts the timer to dismiss the feed message after set time period.
     */
    private void scheduleDismissTimer() {
        dismissTimer = new Timer();
        // A one-shot schedule: the task runs once, DEFAULT_DISMISS_TIME milliseconds from now.
        dismissTimer.schedule(new DismissTask(), DEFAULT_DISMISS_TIME);
    }

    /**
     * Cancels the timer to dismiss the feed message.
     */
    private void cancelDismissTimer() {
        if (dismissTimer != null) {
            // Timer.cancel discards the scheduled task and lets the timer's thread end; nulling
            // the field lets the next present start a fresh Timer.
            dismissTimer.cancel();
            dismissTimer = null;
        }
    }

    /**
     * Creates animation for when message is presented to the user depending on the presentation style.
     * @return Animation Animation instance for presentation.
     */
    private Animation createPresentAnimation() {
        Animation animation;
        // TranslateAnimation takes from and to pairs for X, then for Y. FROM_LEFT starts one own
        // width to the left (-1 relative to self) and ends at 0. FROM_TOP starts one own height
        // above. Every other style starts one own height below and slides up.
        if (presentationStyle == feedMessagePresentationStyle.FROM_LEFT) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.f, Animation.ABSOLUTE, 0.f, Animation.ABSOLUTE, 0.f, Animation.ABSOLUTE, 0.f);
        } else if (presentationStyle == feedMessagePresentationStyle.FROM_TOP) {
            animation = new TranslateAnimation(Animation.ABSOLUTE, 0.f, Animation.ABSOLUTE, 0.f, Animation.RELATIVE_TO_SELF, -1.f, Animation.ABSOLUTE, 0.f);
        } else {
            animation = new TranslateAnimation(Animation.ABSOLUTE, 0.f, Animation.ABSOLUTE, 0.f, Animation.RELATIVE_TO_SELF, 1.f, Animation.ABSOLUTE, 0.f);
        }
        animation.setDuration(400);
        // The slide starts after a 400 ms delay and lasts 400 ms, so the card is in place 800 ms
        // after present.
        animation.setStartOffset(400);
        return animation;
    }

    /**
     * Creates animation for when message is dismissed depending on the presentation style.
     * @return Animation Animation instance for dismissal.
     */
    private Animation createDismissAnimation() {
        Animation animation;
        if (presentationStyle == feedMessagePresentationStyle.FROM_LEFT) {
            // Mirrors the present animation: it starts at the resting position and ends one own
            // width left, one own height up, or one own height down.
            animation = new TranslateAnimation(Animation.ABSOLUTE, 0.f, Animation.RELATIVE_TO_SELF, -1.f, Animation.ABSOLUTE, 0.f, Animation.ABSOLUTE, 0.f);
        } else if (presentationStyle == feedMessagePresentationStyle.FROM_TOP) {
            animation = new TranslateAnimation(Animation.ABSOLUTE, 0.f, Animation.ABSOLUTE, 0.f, Animation.ABSOLUTE, 0.f, Animation.RELATIVE_TO_SELF, -1.f);
        } else {
            animation = new TranslateAnimation(Animation.ABSOLUTE, 0.f, Animation.ABSOLUTE, 0.f, Animation.ABSOLUTE, 0.f, Animation.RELATIVE_TO_SELF, 1.f);
        }
        animation.setDuration(400);
        // Again a 400 ms delay plus 400 ms of movement, so onAnimationEnd, and then removal,
        // follows about 800 ms after dismiss(true).
        animation.setStartOffset(400);
        return animation;
    }

}
