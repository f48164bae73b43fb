/*
 * Places delivery orders end to end on top of CheckoutTestBase. Each test builds a signed-in cart,
 * chooses an address and payment, and places the order. The order the server stored is then read
 * back with lastOrder, and its fields are compared with what the cart showed. After the success
 * dialog is dismissed, each test follows the app into My orders and looks for the order there.
 */
package com.fenviza.inrestoc.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.database.DatabaseWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Placing a delivery order paid in cash, from the cart to My orders. */
public class CheckoutTest extends CheckoutTestBase {

    @Test
    public void cashOrderIsPlacedAndShownInMyOrders() throws Exception {
        cart(3);
        pickAddress("Home");
        home.findViewById(R.id.cod_layout).performClick();
        // Three Paneer Tikkas are 720, and HAL 2nd Stage has no delivery charge at this sum, so
        // 720 plus 12.5 % gives 810.
        waitTotal("₹810.00");
        placeOrder();

        JSONObject order = lastOrder();
        assertEquals("Paneer Tikka", order.getJSONArray("orderItems").getJSONObject(0).getString("menuitem"));
        assertEquals(3, order.getJSONArray("orderItems").getJSONObject(0).getInt("quantity"));
        // Choosing the cash layout is expected to send payment mode 0.
        assertEquals(0, order.getInt("payment_mode"));
        assertEquals("Home", order.getJSONObject("address_json").getString("name"));
        assertEquals(810.0, order.getDouble("totalCost"), 0.001);
        // A placed order must leave the local cart table with no rows.
        try (Cursor cart = DatabaseWrapper.getInstance(home).query("menucart_table", null, null, null, null)) {
            assertEquals(0, cart.getCount());
        }
        Dialog done = ShadowDialog.getLatestDialog();
        screenshot(done, "checkout-success");
        // button1 is the dialog's positive button; tapping it leads to My orders, which idling
        // then brings into view.
        done.findViewById(android.R.id.button1).performClick();
        idle(3000);
        // My orders lists each order under its id prefixed with "#".
        String id = "#" + order.getString("orderId");
        waitFor("my orders", () -> texts(home.findViewById(R.id.rv_order)).contains(id));
        assertEquals("My orders", home.getSupportActionBar().getTitle().toString());
        assertTrue(texts(home.findViewById(R.id.rv_order)).contains("Paneer Tikka (x3)"));
        screenshot(home, "checkout-my-orders");
    }

    /** What the order sends (total, delivery charge, points) is what the stand-in bills from its own rules. */
    @Test
    public void totalsSentMatchTheBill() throws Exception {
        cart("asha", "Domlur", 1);
        // 48 points is 20 % of the 240 bill, which is below the 120 points the user holds.
        waitFor("points", () -> shown(R.id.loyalty_text).equals("Redeem 48 of your 120 points"));
        home.findViewById(R.id.loyalty_layout).performClick();
        // (240 - 48 points) + 12.5 % taxes and charges + ₹30 delivery to Domlur (free from ₹400)
        waitTotal("₹246.00");
        assertTrue(bill().containsAll(java.util.Arrays.asList("Delivery Charge", "₹30.00", "Loyalty Points", "- ₹48.00")));
        pickAddress("Work");
        placeOrder();

        JSONObject order = lastOrder();
        assertEquals(246.0, order.getDouble("clientTotalCost"), 0.001);
        assertEquals(246.0, order.getDouble("totalCost"), 0.001);
        assertEquals(30.0, order.getDouble("deliveryCharge"), 0.001);
        assertEquals(48, order.getInt("loyaltyPoints"));
        // The server's balance must equal the starting 120, minus the 48 redeemed, plus whatever
        // the order earned.
        assertEquals(120 - 48 + order.getInt("loyaltyEarned"), server.user("asha@example.com").getInt("points"));

        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle(3000);
        waitFor("my orders", () -> home.findViewById(R.id.rv_order) != null && home.findViewById(R.id.rv_order).isShown());
        // Tapping the order's card expands it to show the same delivery, points and total figures
        // that were billed.
        android.view.View card = home.findViewById(R.id.rv_order).findViewById(R.id.cv);
        card.performClick();
        idle(100);
        assertTrue(texts(card).containsAll(java.util.Arrays.asList("Delivery Cost", "₹30.00", "Loyalty Points Discount", "- ₹48.00", "₹246.00")));
        screenshot(home, "checkout-points-order");
    }
}
