/*
 * Tests the receipt upload screen opened from the feed screen. It is styled with the configured
 * colors and texts. A camera photo is uploaded as a pending receipt and the screen finishes with
 * RESULT_OK, while a failed upload finishes with RESULT_CANCELED carrying the error text. Back
 * cancels without data. Each result is handed back to the feed screen, and its toast is checked.
 */
package com.obvefen.api.user.receipt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvefen.ServerTestBase;
import com.obvefen.api.ObveFen;
import com.obvefen.api.message.feed.ui.ActivityFeedActivity;
import com.obvefen.api.user.UserActivitiesManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class ReceiptActivityTest extends ServerTestBase {
    private ActivityFeedActivity feed;
    private Intent started;
    private ReceiptActivity screen;

    /** Opens the upload screen from the feed screen, as the SDK's caller does. */
    private ViewGroup open() {
        // The feed screen is the activity that starts the upload screen and later receives its
        // result.
        feed = Robolectric.buildActivity(ActivityFeedActivity.class).setup().get();
        // The map supplies the screen's title and description, and the call starts the screen for
        // a result with request code 2.
        new UserActivitiesManager().startUploadReceiptActivity(feed, Map.of("title", "Lunch", "description", "Photograph it"));
        ShadowActivity.IntentForResult forResult = shadowOf(feed).getNextStartedActivityForResult();
        assertEquals(2, forResult.requestCode);
        started = forResult.intent;
        // The upload screen is built from the exact intent the feed screen started, so it sees the
        // same extras.
        screen = Robolectric.buildActivity(ReceiptActivity.class, started).setup().get();
        return (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Takes the photo and waits until the screen has finished with the upload's result. */
    private void takePhoto(ViewGroup layout) throws Exception {
        // Child 3 is the button that starts the camera for a result.
        layout.getChildAt(3).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries a 4 by 4 bitmap in its data extra, the form
        // ACTION_IMAGE_CAPTURE uses for a thumbnail when no output URI is given.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        // The upload runs in the background; the screen finishing marks it done, whatever the
        // outcome.
        waitFor(() -> screen.isFinishing());
    }

    /** Hands the screen's result to the feed screen and returns what it toasted. */
    private String feedToast() {
        // The feed screen receives the same intent, result code and data that the upload screen
        // set, as the system would deliver them.
        shadowOf(feed).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void photoIsUploadedAsPendingReceipt() throws Exception {
        startOnline();
        // Colors are set before the screen opens; by the assertions below, the first colors the
        // title background, the fourth the text at index 2 and the fifth the camera button's
        // background.
        new UserActivitiesManager().setUploadReceiptActivityColors("#112233", "#ffffff", "#000000", "#444444", "#aa0000");
        ViewGroup layout = open();
        TextView title = (TextView) layout.getChildAt(0);
        assertEquals("Lunch", title.getText().toString());
        assertEquals(Color.parseColor("#112233"), ((ColorDrawable) title.getBackground()).getColor());
        assertEquals(Color.parseColor("#444444"), ((TextView) layout.getChildAt(2)).getCurrentTextColor());
        assertEquals(Color.parseColor("#aa0000"), ((ColorDrawable) layout.getChildAt(3).getBackground()).getColor());

        takePhoto(layout);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The new receipt is the last entry in the server's list.
        JSONObject receipt = server.receipts.getJSONObject(server.receipts.length() - 1);
        assertEquals("Lunch", receipt.getString("name"));
        assertEquals("pending", receipt.getString("state"));
        assertEquals("Photograph it", server.uploads.get(0).getString("description"));
        // Only that the image field is non-empty is checked, not its encoding.
        assertTrue(server.uploads.get(0).getString("image").length() > 0);
        assertEquals("Receipt uploaded!", feedToast());
    }

    @Test
    public void failedUploadCancelsWithError() throws Exception {
        // Starting against a closed port makes the upload fail with a connection error.
        ObveFen.getInstance().start(context, closedURL());
        takePhoto(open());

        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // The toast starts with the exception's class name, so the error text passed back is the
        // exception's toString.
        assertTrue(feedToast().startsWith("java.net.ConnectException"));
    }

    @Test
    public void backCancelsWithoutData() {
        open();
        // Back finishes with RESULT_CANCELED and no data intent, and the feed screen then toasts
        // "Back button".
        screen.onBackPressed();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getResultIntent());
        assertEquals("Back button", feedToast());
    }
}
