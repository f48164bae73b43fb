/*
 * Signs in, opens My orders from the navigation drawer and checks both lists. The current-order
 * list shows the pickup order being prepared, and the previous-order card shows the delivered one.
 * Tapping that card expands it in place.
 */
package com.fenviza.inrestoc.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fenviza.inrestoc.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** My orders from the drawer: current and previous orders, and an order's details. */
public class OrderHistoryTest extends CheckoutTestBase {

    @Test
    public void drawerShowsCurrentAndPreviousOrdersWithDetails() throws Exception {
        signInHome("asha@example.com", "asha123");
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_item_user_orders, 0);
        // The long idle lets the orders request come back before the poll for the previous-order
        // list starts.
        idle(3000);
        waitFor("orders", () -> {
            idle(100);
            return home.findViewById(R.id.rv_prev_order) != null && home.findViewById(R.id.rv_prev_order).isShown();
        });
        List<String> current = texts(home.findViewById(R.id.rv_order));
        assertTrue(current.containsAll(Arrays.asList("#FZ10002", "PICK UP", "Preparing", "Dal Makhani, Tandoori Roti (x2)")));
        View previous = home.findViewById(R.id.rv_prev_order).findViewById(R.id.cv);
        // Only the first card in the previous-order list is read, so the delivered order is
        // expected to come first.
        assertTrue(texts(previous).containsAll(Arrays.asList("#FZ10001", "DELIVERY", "Delivered", "₹468.00")));
        assertFalse(home.findViewById(R.id.no_curr_orders).isShown());

        previous.performClick();
        idle(100);
        // The same card view is read again after the click because the details open inside it, not
        // on a new screen. The address arrives as one multi-line text.
        List<String> details = texts(previous);
        assertTrue(details.toString(), details.containsAll(Arrays.asList("Veg Biryani", "Masala Chai",
                "Discount <WELCOME20>", "Cash on Delivery", "₹468.00")));
        assertTrue(details.toString(), details.contains("12, 4th Cross, HAL 2nd Stage, Indiranagar, Bengaluru, Karnataka\nPincode: 560038\nHome\n9876543210"));
        screenshot(home, "order-details");
    }
}
