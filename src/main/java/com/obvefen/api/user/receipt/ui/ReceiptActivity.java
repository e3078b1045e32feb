/*
 * Builds the receipt upload screen in code, styled by the colours held in static fields, and sends
 * the camera's photo to the server. A tap starts the camera, and its bitmap comes back in
 * onActivityResult. It is compressed to JPEG and passed with every extra of the launch intent to
 * Session.uploadReceipt, whose callback sets the result and closes the screen.
 */
package com.obvefen.api.user.receipt.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvefen.api.user.UserActivitiesManager;
import com.obvefen.core.DisplayUtils;
import com.obvefen.core.Session;
import com.obvefen.json.JsonWrapper;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Receipt upload screen: a title bar, two captions and a button that takes a photo of the receipt.
 * The photo is uploaded with the intent's extras; the screen then finishes with RESULT_OK, or with
 * RESULT_CANCELED and the error under the "result" extra.
 */
public class ReceiptActivity extends Activity {

    /**
     * Lets onActivityResult tell the camera's answer apart from other results.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 1;

    /**
     * Shared by all instances and read only in onCreate, so a change through the setter reaches
     * screens created after it, not ones already shown.
     */
    private static String titleBackgroundColor = "#3f51b5";
    private static String titleTextColor = "#ffffff";
    private static String caption1TextColor = "#000000";
    private static String caption2TextColor = "#8c909b";
    private static String buttonColor = "#3f51b5";

    /**
     * Sets the colours, each as "#rrggbb", of the screens started from now on.
     */
    public static void setUploadReceiptActivityColors(String titleBackgroundColor, String titleTextColor, String caption1TextColor, String caption2TextColor, String buttonColor) {
        ReceiptActivity.titleBackgroundColor = titleBackgroundColor;
        ReceiptActivity.titleTextColor = titleTextColor;
        ReceiptActivity.caption1TextColor = caption1TextColor;
        ReceiptActivity.caption2TextColor = caption2TextColor;
        ReceiptActivity.buttonColor = buttonColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Used on all four sides of the title and the second caption; at density 2.0 this is 32
        // px.
        int padding = DisplayUtils.dpToPx(16, this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        // Title and description come from the launch intent, with fixed English text when absent;
        // both extras are also uploaded with the photo, since upload copies every extra.
        String title = getIntent().getStringExtra(UserActivitiesManager.RECEIPT_ATTRIBUTE_TITLE);
        TextView titleView = new TextView(this);
        titleView.setText(title != null ? title : "Upload receipt");
        titleView.setTextSize(20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // colour given to the setter makes onCreate fail.
        titleView.setTextColor(Color.parseColor(titleTextColor));
        titleView.setBackgroundColor(Color.parseColor(titleBackgroundColor));
        titleView.setPadding(padding, padding, padding, padding);

        String description = getIntent().getStringExtra(UserActivitiesManager.RECEIPT_ATTRIBUTE_DESCRIPTION);
        TextView caption1 = new TextView(this);
        caption1.setText(description != null ? description : "Take a photo of your receipt.");
        caption1.setTextSize(16);
        caption1.setTextColor(Color.parseColor(caption1TextColor));
        caption1.setPadding(padding, padding, padding, 0);

        TextView caption2 = new TextView(this);
        caption2.setText("The store, the date and the total must be readable.");
        caption2.setTextSize(14);
        caption2.setTextColor(Color.parseColor(caption2TextColor));
        caption2.setPadding(padding, padding, padding, padding);

        Button button = new Button(this);
        button.setText("Take photo");
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.parseColor(buttonColor));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without an output URI the camera returns its photo as a small bitmap under the
                // "data" extra.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO_REQUEST_CODE);
            }
        });

        layout.addView(titleView);
        layout.addView(caption1);
        layout.addView(caption2);
        layout.addView(button);
        setContentView(layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera leaves the screen open for another try.
        if (requestCode == TAKE_PHOTO_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            upload((Bitmap) data.getExtras().get("data"));
        }
    }

    private void upload(Bitmap photo) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Quality 90 of 100; the bytes are Base64 encoded in Session.uploadReceipt.
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

        // Bundle.getString gives null for a value that is not a String, so such extras go up with
        // a null value.
        Map<String, String> extras = new HashMap<>();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                extras.put(key, bundle.getString(key));
            }
        }

        // The callback runs on the main thread once the request finishes, so setResult and finish
        // wait for the answer and the screen stays open until then.
        Session.getInstance().uploadReceipt(jpeg.toByteArray(), extras, new Session.Callback() {
            @Override
            public void onResult(JsonWrapper answer, String error) {
                if (error == null) {
                    setResult(RESULT_OK);
                } else {
                    // The error is the text Session.request built, such as the HTTP status or the
                    // exception's description.
                    setResult(RESULT_CANCELED, new Intent().putExtra("result", error));
                }
                finish();
            }
        });
    }
}
