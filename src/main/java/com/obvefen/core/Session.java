package com.obvefen.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.ViewGroup;

import com.obvefen.api.ObveFen;
import com.obvefen.api.message.data.MessageData;
import com.obvefen.api.message.feed.data.FeedMessageData;
import com.obvefen.api.message.feed.ui.MessageFeedView;
import com.obvefen.api.user.order.data.Order;
import com.obvefen.api.user.receipt.data.Receipt;
import com.obvefen.api.user.receipt.ui.ReceiptActivity;
import com.obvefen.core.content.model.ContentItem;
import com.obvefen.core.geofence.GeofenceManager;
import com.obvefen.core.messaging.GcmHelper;
import com.obvefen.json.JsonWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session with the ObveFen server. Every server call runs in the background, and its answer
 * sets the session state: STARTED_ONLINE when the server answered, STARTED_OFFLINE when it could
 * not be reached.
 */
public class Session {

    /**
     * Receives the answer of a server call on the main thread.
     */
    public interface Callback {
        /**
         * @param answer the server's JSON answer, null when the call failed
         * @param error  why the call failed, null when it succeeded
         */
        void onResult(JsonWrapper answer, String error);
    }

    private static final String TAG = "ObveFen.Session";

    /**
     * Request code of the receipt upload screen when a result is asked for.
     */
    public static final int UPLOAD_RECEIPT_REQUEST_CODE = 2;

    private static Session instance;

    private Context applicationContext;
    private String serverURL;
    private volatile ObveFen.State state = ObveFen.State.STOPPED;
    private Activity currentActivity;

    private JsonWrapper userActivitiesData = new JsonWrapper(new JSONObject());
    private List<Receipt> receipts = new ArrayList<>();
    private List<Order> orders = new ArrayList<>();

    private String contentTags;
    private List<ContentItem> contentItems = new ArrayList<>();

    public static synchronized Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    /**
     * Keeps the application context and the server URL, loads the feed and, when no push token is
     * saved yet, asks for one. Both run on AsyncTask's serial executor, so the token request sees
     * the state the feed request set.
     */
    public void start(Context context, String serverURL) {
        this.applicationContext = context.getApplicationContext();
        this.serverURL = serverURL;

        ObveFen.getInstance().getMessageManager().refreshMessagesList();
        if (TextUtils.isEmpty(GcmHelper.getRegistrationId(applicationContext))) {
            GcmHelper.refreshToken();
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public ObveFen.State getSessionState() {
        return state;
    }

    /**
     * @return true when no activity of the app is resumed.
     */
    public boolean isAppInBackground() {
        return currentActivity == null;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    /**
     * Shows the message as a banner over the current activity's content; without a current
     * activity nothing is shown.
     */
    public void presentMessage(final MessageData message, int requestCode) {
        final Activity activity = currentActivity;
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageFeedView view = new MessageFeedView(activity);
                view.setFeedMessageData(message);
                view.setFeedMessageViewGroup((ViewGroup) activity.findViewById(android.R.id.content));
                view.present();
            }
        });
    }

    public void sendTrackingURLs(String[] trackingURLs) {
        if (trackingURLs == null) {
            return;
        }

        for (String url : trackingURLs) {
            if (!TextUtils.isEmpty(url)) {
                request("GET", url, null, null);
            }
        }
    }

    public void sendDeviceToken(String token) {
        request("POST", "device_token", body("token", token), null);
    }

    public void logAction(String name, int count, String id) {
        request("POST", "actions", body("name", name, "count", count, "id", id), null);
    }

    public void updateOrderStatus(Order order, JSONObject payloads) {
        request("PUT", "orders/" + Uri.encode(order.getID()),
                body("state", order.getStatus().name().toLowerCase(Locale.US), "event_meta_data", payloads), null);
    }

    /*
     * User activities
     */

    public JsonWrapper getUserActivitiesData() {
        return userActivitiesData;
    }

    public List<Receipt> getReceipts() {
        return receipts;
    }

    public List<Order> getOrders() {
        return orders;
    }

    /**
     * Reloads the receipts and orders, and links each receipt to the feed message and the order
     * that share its message id.
     *
     * @return false when the session is not started, true once the request is sent
     */
    public boolean refreshUserActivities() {
        if (serverURL == null) {
            return false;
        }

        request("GET", "user_activities", null, new Callback() {
            @Override
            public void onResult(JsonWrapper answer, String error) {
                if (answer == null) {
                    return;
                }

                List<Order> newOrders = new ArrayList<>();
                for (JsonWrapper order : wrapAll(answer, "orders")) {
                    newOrders.add(new Order(order));
                }

                List<Receipt> newReceipts = new ArrayList<>();
                for (JsonWrapper data : wrapAll(answer, "receipts")) {
                    Receipt receipt = new Receipt(data);
                    for (MessageData message : ObveFen.getInstance().getMessageManager().getMessagesList()) {
                        if (message instanceof FeedMessageData && TextUtils.equals(message.getMessageID(), receipt.getMessageID())) {
                            receipt.setPromotion((FeedMessageData) message);
                        }
                    }
                    for (Order order : newOrders) {
                        if (TextUtils.equals(order.getMessageID(), receipt.getMessageID())) {
                            receipt.setOrder(order);
                        }
                    }
                    newReceipts.add(receipt);
                }

                userActivitiesData = answer;
                orders = newOrders;
                receipts = newReceipts;
            }
        });
        return true;
    }

    /**
     * Opens the receipt upload screen; the extras are uploaded with the photo.
     *
     * @param forResult whether the activity gets the screen's result, under UPLOAD_RECEIPT_REQUEST_CODE
     */
    public void startUploadReceiptActivity(Activity activity, Map<String, String> extrasData, boolean forResult) {
        Intent intent = new Intent(activity, ReceiptActivity.class);
        for (Map.Entry<String, String> extra : extrasData.entrySet()) {
            intent.putExtra(extra.getKey(), extra.getValue());
        }

        if (forResult) {
            activity.startActivityForResult(intent, UPLOAD_RECEIPT_REQUEST_CODE);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Uploads a receipt photo with its extras; the server keeps it as a new pending receipt.
     */
    public void uploadReceipt(byte[] jpeg, Map<String, String> extrasData, Callback callback) {
        Map<String, String> fields = new HashMap<>(extrasData);
        fields.put("image", Base64.encodeToString(jpeg, Base64.NO_WRAP));
        request("POST", "receipts", new JSONObject(fields), callback);
    }

    /*
     * Content
     */

    /**
     * Loads the content items carrying any of the comma-separated tags. The tags of the last
     * completed fetch are not asked for again unless force is set.
     */
    public void fetchContent(final String tags, boolean force) {
        if (!force && TextUtils.equals(tags, contentTags)) {
            return;
        }

        request("GET", "content?tags=" + Uri.encode(tags, ","), null, new Callback() {
            @Override
            public void onResult(JsonWrapper answer, String error) {
                if (answer == null) {
                    return;
                }

                List<ContentItem> items = new ArrayList<>();
                for (JsonWrapper item : wrapAll(answer, "content")) {
                    items.add(new ContentItem(item));
                }
                contentItems = items;
                contentTags = tags;
            }
        });
    }

    /**
     * @return the items of the last completed content fetch.
     */
    public List<ContentItem> getContentItems() {
        return contentItems;
    }

    /*
     * Geofencing
     */

    /**
     * Loads the geofences around the user into the GeofenceManager.
     */
    public void initGeofence() {
        request("GET", "geofences", null, new Callback() {
            @Override
            public void onResult(JsonWrapper answer, String error) {
                if (answer != null) {
                    GeofenceManager.getInstance(applicationContext).loadEvents(answer);
                }
            }
        });
    }

    /*
     * Server calls
     */

    /**
     * Sends one call to the server in the background.
     *
     * @param path     relative to the server URL, or an absolute URL
     * @param body     the JSON body, or null for none
     * @param callback gets the answer on the main thread; may be null
     */
    public void request(final String method, final String path, final JSONObject body, final Callback callback) {
        new AsyncTask<Void, Void, JsonWrapper>() {
            private String error;

            @Override
            protected JsonWrapper doInBackground(Void... params) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(new URL(serverURL), path).openConnection();
                    connection.setRequestMethod(method);
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json");
                        OutputStream out = connection.getOutputStream();
                        out.write(body.toString().getBytes("UTF-8"));
                        out.close();
                    }

                    int code = connection.getResponseCode();
                    state = ObveFen.State.STARTED_ONLINE;
                    if (code >= 400) {
                        error = "Server answered " + code + " to " + method + " " + path;
                        return null;
                    }

                    String text = read(connection.getInputStream());
                    return new JsonWrapper(text.isEmpty() ? new JSONObject() : new JSONObject(text));
                } catch (IOException e) {
                    state = ObveFen.State.STARTED_OFFLINE;
                    error = e.toString();
                } catch (JSONException e) {
                    error = e.toString();
                }

                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, method + " " + path + " failed: " + error);
                }
                return null;
            }

            @Override
            protected void onPostExecute(JsonWrapper answer) {
                if (callback != null) {
                    callback.onResult(answer, error);
                }
            }
        }.execute();
    }

    /**
     * @return the wrapped objects of the array under key, empty when there is none.
     */
    public static List<JsonWrapper> wrapAll(JsonWrapper json, String key) {
        List<JsonWrapper> list = new ArrayList<>();
        JSONObject[] objects = json.getList(key, JSONObject.class);
        if (objects != null) {
            for (JSONObject object : objects) {
                list.add(new JsonWrapper(object));
            }
        }
        return list;
    }

    private static JSONObject body(Object... namesAndValues) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                body.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return body;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int count; (count = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
