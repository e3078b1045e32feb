/*
 * Tests the user activities manager against the test server. A refresh is refused before the SDK
 * starts. After it starts, a refresh loads receipts and orders, links each receipt to its
 * promotion and order where one exists, and keeps the raw response. Further tests cover redeeming
 * an order, the click, seen and present actions a receipt sends, and opening its details page.
 * They also cover how each server state word maps to an order or receipt status, with unknown and
 * null words falling back to pending.
 */
package com.obvefen.api.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.obvefen.ServerTestBase;
import com.obvefen.api.user.order.data.Order;
import com.obvefen.api.user.order.data.Order.OrderStatus;
import com.obvefen.api.user.receipt.data.Receipt;
import com.obvefen.api.user.receipt.data.Receipt.ReceiptStatusType;
import com.obvefen.json.JsonWrapper;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class UserActivitiesTest extends ServerTestBase {
    private final UserActivitiesManager manager = new UserActivitiesManager();

    private List<Receipt> refreshed() throws Exception {
        // The true result only means the request started; the results arrive later, so the wait
        // needs receipts and a raw response containing the server's current orders, which also
        // catches a status changed on the server.
        assertTrue(manager.refreshUserActivities());
        waitFor(() -> !manager.getReceipts().isEmpty()
                && manager.getUserActivities().toString().contains(server.orders.toString()));
        return manager.getReceipts();
    }

    @Test
    public void refreshLinksReceiptsToPromotionsAndOrders() throws Exception {
        // Before startOnline the refresh returns false.
        assertFalse(manager.refreshUserActivities());
        startOnline();
        List<Receipt> receipts = refreshed();

        // The raw response keeps every receipt the server holds, linked or not.
        assertEquals(server.receipts.length(), manager.getUserActivities().getJSONArray("receipts").length());
        Receipt linked = receipts.get(0);
        assertEquals(ReceiptStatusType.APPROVED, linked.getStatus());
        assertEquals("Upload a receipt", linked.getPromotion().getHeader());
        assertEquals("o1", linked.getOrder().getID());
        assertEquals(OrderStatus.AVAILABLE, manager.getOrders().get(0).getStatus());
        // Receipt 1 matches no promotion and no order, so both links stay null.
        Receipt unlinked = receipts.get(1);
        assertEquals(ReceiptStatusType.PENDING, unlinked.getStatus());
        assertNull(unlinked.getPromotion());
        assertNull(unlinked.getOrder());
    }

    @Test
    public void orderRedemptionChangesServerOrder() throws Exception {
        startOnline();
        Order order = refreshed().get(0).getOrder();

        // A null status and null metadata are refused with false, and the order keeps its status.
        assertFalse(order.updateStatus(null, null));
        assertEquals(OrderStatus.AVAILABLE, order.getStatus());
        // Redeeming changes the local status at once and sends the metadata, which the server
        // stores under event_meta_data.
        assertTrue(order.updateStatus(OrderStatus.REDEEMED, new JSONObject("{store:42}")));
        assertEquals(OrderStatus.REDEEMED, order.getStatus());
        waitFor(() -> server.orders.toString().contains("redeemed"));
        assertEquals("{\"store\":42}", server.orders.getJSONObject(0).get("event_meta_data").toString());
        // A second refresh reads the status back from the server, showing the change was stored
        // there.
        refreshed();
        assertEquals(OrderStatus.REDEEMED, manager.getOrders().get(0).getStatus());
    }

    @Test
    public void receiptTrackingAndDetailsPage() throws Exception {
        startOnline();
        Receipt receipt = refreshed().get(0);
        // The three calls become three actions in this order, each carrying the receipt id r1; the
        // loop pairs each action with its expected name.
        receipt.notifyTapped();
        receipt.notifySeen();
        receipt.notifyPresented();

        waitFor(() -> server.actions.size() == 3);
        for (int i = 0; i < 3; i++) {
            assertEquals("r1", server.actions.get(i).getString("id"));
            assertEquals(new String[] {"click_receipt", "seen_receipt", "present_receipt"}[i], server.actions.get(i).getString("name"));
        }
        // Receipt 0 opens its details page under the server's portal path; receipt 1 has none, so
        // it returns false and starts nothing.
        assertTrue(receipt.presentDetailsPage());
        assertEquals(server.url + "portal/receipts/r1", shadowOf(context).getNextStartedActivity().getDataString());
        assertFalse(manager.getReceipts().get(1).presentDetailsPage());
    }

    /**
     * Wraps a one-key object so a status can be read from the state word alone; org.json's put
     * with null removes the key, so the null case reads an absent state.
     */
    private static JsonWrapper state(String word) throws Exception {
        return new JsonWrapper(new JSONObject().put("state", word));
    }

    @Test
    public void everyStatusWordIsMapped() throws Exception {
        // used and redeemed both give REDEEMED, while the unknown word lost and null both give
        // PENDING.
        String[] orderWords = {"available", "used", "redeemed", "reconciled", "pending", "rejected", "expired", "redemption_error", "lost", null};
        OrderStatus[] orderStatuses = {OrderStatus.AVAILABLE, OrderStatus.REDEEMED, OrderStatus.REDEEMED, OrderStatus.RECONCILED,
                OrderStatus.PENDING, OrderStatus.REJECTED, OrderStatus.EXPIRED, OrderStatus.REDEMPTION_ERROR, OrderStatus.PENDING, OrderStatus.PENDING};
        for (int i = 0; i < orderWords.length; i++) {
            // The word is the assertion message, so a failure names the word that mapped wrongly.
            assertEquals(orderWords[i], orderStatuses[i], new Order(state(orderWords[i])).getStatus());
        }

        // new and pending give PENDING, valid and approved give APPROVED, invalid and rejected
        // give REJECTED, and lost or null fall back to PENDING.
        String[] receiptWords = {"pending", "new", "approved", "valid", "rejected", "invalid", "lost", null};
        ReceiptStatusType[] receiptStatuses = {ReceiptStatusType.PENDING, ReceiptStatusType.PENDING, ReceiptStatusType.APPROVED,
                ReceiptStatusType.APPROVED, ReceiptStatusType.REJECTED, ReceiptStatusType.REJECTED, ReceiptStatusType.PENDING, ReceiptStatusType.PENDING};
        for (int i = 0; i < receiptWords.length; i++) {
            assertEquals(receiptWords[i], receiptStatuses[i], new Receipt(state(receiptWords[i])).getStatus());
        }
    }
}
