/*
 * Drives one cart through the ordering screens. Two dishes are added from the menu, and the cart
 * is checked for its line count, sub-total, each billing row and the grand total. One line is then
 * re-customised through its edit dialog, and quantities are lowered until the cart empties. The
 * charges helper flattens the billing rows into one string so a whole set of rows can be compared
 * at once.
 */
package com.fenviza.inrestoc.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.MenuFragment;

import org.junit.Test;

/** The cart screen: lines, edits, charges, totals, and back to the menu when empty (B1 J8, J9). */
public class CartScreenTest extends OrderingTestBase {

    /** The billing rows shown, as "name amount; ". */
    static String charges(HomeScreenActivity home) {
        // Each child of the billing layout is one row; its trimmed name and its price are joined,
        // so a bill reads like "VAT ₹31.50; Service Charge ₹31.50; ".
        LinearLayout rows = home.findViewById(R.id.billing_layout);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++)
            b.append(text(rows.getChildAt(i), R.id.item_name).trim()).append(' ').append(text(rows.getChildAt(i), R.id.item_price)).append("; ");
        return b.toString();
    }

    @Test
    public void cartShowsLinesChargesAndTotalsAndFallsBackWhenEmpty() throws Exception {
        // With no image URL the restaurant's message is text only, and that text is what
        // openCart's result is compared with below.
        server.setRestroConfig(INDIRANAGAR, "customizedImgUrl", "");   // a text-only message
        HomeScreenActivity home = openMenu();
        tap(home, "Paneer Tikka", R.id.add_button);
        selectTab(home, "Mains");
        tap(home, "Butter Chicken", R.id.add_button);
        // Butter Chicken opens a customisation dialog before it reaches the cart, and a bread is
        // chosen in it before accepting.
        Dialog dialog = waitDialog(R.id.accept_but);
        option(dialog, "Butter Naan").performClick();
        dialog.findViewById(R.id.accept_but).performClick();
        waitText(home, R.id.total_cart_cost_frg, "Total: ₹708.75");      // 630 + 12.5 %

        assertEquals("Free gulab jamun on orders above Rs 999 this weekend!", openCart(home));
        RecyclerView lines = home.findViewById(R.id.rv);
        assertEquals(2, lines.getAdapter().getItemCount());
        waitText(home, R.id.sub_total_val, "₹630.00");
        // The four rows are 5 %, 5 %, 2 % and 0.5 % of 630, which add up to 78.75, the 12.5 % in
        // the total; no delivery row appears at this sub-total.
        assertEquals("VAT ₹31.50; Service Charge ₹31.50; Packaging Charge ₹12.60; Swachh Cess ₹3.15; ", charges(home));
        assertEquals("₹708.75", text(home.getWindow().getDecorView(), R.id.grand_total_val));
        screenshot(home, "ordering-cart");

        // Edit the butter chicken: garlic naan for butter naan, extra gravy.
        View chicken = card(lines, "Butter Chicken");
        chicken.findViewById(R.id.edit_addon).performClick();
        dialog = waitDialog(R.id.accept_but);
        screenshot(dialog, "ordering-cart-edit");
        // Tapping Butter Naan again deselects it before Garlic Naan is chosen.
        option(dialog, "Butter Naan").performClick();
        option(dialog, "Garlic Naan").performClick();
        option(dialog, "Extra gravy").performClick();
        dialog.findViewById(R.id.accept_but).performClick();
        // 670 is 40 more than before, the price difference of the new options; the chicken line
        // itself now reads 430.
        waitText(home, R.id.sub_total_val, "₹670.00");
        waitFor("line price", () -> "₹430.00".contentEquals(text(card(lines, "Butter Chicken"), R.id.price)));

        // Below the Domlur threshold (400) the delivery charge comes back.
        card(lines, "Butter Chicken").findViewById(R.id.minus_menu).performClick();
        waitText(home, R.id.sub_total_val, "₹240.00");
        // On 240 the same rates give 12, 12, 4.80 and 1.20, which total 30; adding the 30 delivery
        // charge gives the 300 grand total.
        assertEquals("VAT ₹12.00; Service Charge ₹12.00; Packaging Charge ₹4.80; Delivery Charge ₹30.00; Swachh Cess ₹1.20; ",
                charges(home));
        waitText(home, R.id.grand_total_val, "₹300.00");
        // Removing the last line empties the cart, so the screen returns to the menu fragment with
        // ADD showing again.
        card(lines, "Paneer Tikka").findViewById(R.id.minus_menu).performClick();
        waitFor("menu again", () -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MenuFragment);
        waitMenu(home, "Paneer Tikka");
        assertTrue(menuCard(home, "Paneer Tikka").findViewById(R.id.add_button).isShown());
    }
}
