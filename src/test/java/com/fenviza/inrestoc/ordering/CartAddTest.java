/*
 * Adds items through the menu cards and checks the cart badge, each card's count and the total
 * bar. Plain items keep a minimum quantity and leave the cart at it. Customized items must meet
 * the dialog's ranges and mandatory choices. Identical choices merge into one line, and minus on a
 * customized card lists its lines to remove. Totals are traced in the comments beside each wait.
 */
package com.fenviza.inrestoc.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Adding from the menu cards: plain items, the customization dialog, removing lines (B1 J4-J7). */
public class CartAddTest extends OrderingTestBase {

    @Test
    public void plainItemsKeepTheirMinimumAndTheBarSumsTheCart() throws Exception {
        HomeScreenActivity home = openMenu();
        selectTab(home, "Breads");
        tap(home, "Tandoori Roti", R.id.add_menu);              // minimum 2 at once
        waitText(home, R.id.total_cart_cost_frg, "Total: ₹97.50");  // 60 + 12.5 % charges + 30 to Domlur
        // Two rotis cost 60, so one costs 30.
        assertEquals("2", text(menuCard(home, "Tandoori Roti"), R.id.count));
        tap(home, "Tandoori Roti", R.id.add_menu);
        tap(home, "Garlic Naan", R.id.add_button);
        // Three rotis are 90 and the Garlic Naan is 60, giving 150. The badge counts lines, so it
        // shows 2, not 4.
        waitText(home, R.id.total_cart_cost_frg, "Total: ₹198.75");  // 150 + 18.75 + 30
        assertEquals("2", text(home.getWindow().getDecorView(), R.id.cartBadge_frg));
        tap(home, "Tandoori Roti", R.id.minus_menu);            // 3 → 2
        tap(home, "Tandoori Roti", R.id.minus_menu);            // at the minimum → out
        waitText(home, R.id.cartBadge_frg, "1");
        // Only the Garlic Naan is left: 60 + 7.50 + 30, the same total as the two rotis earlier.
        waitText(home, R.id.total_cart_cost_frg, "Total: ₹97.50");
        // Once its line is gone, the card shows its Add button again.
        assertTrue(menuCard(home, "Tandoori Roti").findViewById(R.id.add_button).isShown());
        screenshot(home, "ordering-menu-bar");
    }

    @Test
    public void customizedItemsFollowTheirRulesAndRepeatAsLines() throws Exception {
        HomeScreenActivity home = openMenu();
        selectTab(home, "Mains");
        tap(home, "Butter Chicken", R.id.add_button);
        Dialog dialog = waitDialog(R.id.accept_but);
        screenshot(dialog, "ordering-customize");
        dialog.findViewById(R.id.accept_but).performClick();     // no bread yet
        assertEquals("Breads range is (Min. 1 - Max. 3)", ShadowToast.getTextOfLatestToast());
        // Three breads reach the top of the 1 to 3 range.
        for (String bread : new String[]{"Butter Naan", "Garlic Naan", "Tandoori Roti"}) option(dialog, bread).performClick();
        option(dialog, "Extra butter").performClick();
        assertEquals("Cost: ₹500.00", text(dialog.getWindow().getDecorView(), R.id.menu_cost));
        dialog.findViewById(R.id.accept_but).performClick();
        waitText(home, R.id.cartBadge_frg, "1");

        tap(home, "Veg Biryani", R.id.add_button);
        dialog = waitDialog(R.id.accept_but);
        option(dialog, "Regular").performClick();                // the portion is mandatory
        dialog.findViewById(R.id.accept_but).performClick();
        assertEquals("Please select mandatory fields.", ShadowToast.getTextOfLatestToast());
        option(dialog, "Large").performClick();
        dialog.findViewById(R.id.accept_but).performClick();
        waitText(home, R.id.cartBadge_frg, "2");
        // The same options give the same choice, so the count on the existing line rises to 2 and
        // the badge stays at 2.
        tap(home, "Veg Biryani", R.id.add_menu);                 // the same choice again: same line
        dialog = waitDialog(R.id.accept_but);
        option(dialog, "Regular").performClick();
        option(dialog, "Large").performClick();
        dialog.findViewById(R.id.accept_but).performClick();
        waitFor("2 biryani", () -> "2".contentEquals(text(menuCard(home, "Veg Biryani"), R.id.count)));
        // 500 + 2 × 360 = 1220, + 12.5 % (over the delivery threshold)
        waitText(home, R.id.total_cart_cost_frg, "Total: ₹1372.50");
        assertEquals("2", text(home.getWindow().getDecorView(), R.id.cartBadge_frg));

        // Minus on a customized card lists its lines; the last one gone closes the list.
        tap(home, "Butter Chicken", R.id.minus_menu);
        Dialog lines = waitDialog(R.id.minusCartListview);
        screenshot(lines, "ordering-minus-lines");
        RecyclerView list = lines.findViewById(R.id.minusCartListview);
        // Butter Chicken has one line, at the 500 set in the dialog.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("₹500.00", text(list.getChildAt(0), R.id.price));
        list.getChildAt(0).findViewById(R.id.minus_menu).performClick();
        waitFor("lines closed", () -> !lines.isShowing());
        waitText(home, R.id.cartBadge_frg, "1");
        // The two biryanis are left (720 plus 12.5 % = 90), and no delivery charge is added at
        // this total.
        waitText(home, R.id.total_cart_cost_frg, "Total: ₹810.00");   // 720 + 90
        waitFor("card count", () -> menuCard(home, "Butter Chicken").findViewById(R.id.add_button).isShown());
    }
}
