/*
 * Checks loyalty points from the menu popup through to the cart. In the cart, the redeem line's
 * text, the checkbox state and the bill rows show how many points apply. Each case opens a
 * signed-in menu with menu, adds dishes with add, and reads the cart. The outlet sets the caps and
 * the minimum bill, and decides whether points club with an offer, shown as AND or OR between
 * them.
 */
package com.fenviza.inrestoc.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.fenviza.inrestoc.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Loyalty points: the popup on the menu and redeeming them in the cart within the outlet's caps. */
public class LoyaltyTest extends CheckoutTestBase {

    @Test
    public void popupShowsThePointsAndTheCartRedeemsThem() throws Exception {
        menu("asha", "Indiranagar", "HAL 2nd Stage");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("You have 120 loyalty points", text(popup.getContentView(), R.id.loyalty_value));
        add("Paneer Tikka", 3);
        // Adding a dish is expected to close the points popup.
        assertFalse(popup.isShowing());
        openCart(home);

        // Three Paneer Tikkas make 720, whose 20 % cap is 144, so all 120 points held can be
        // redeemed.
        waitFor("points", () -> shown(R.id.loyalty_text).equals("Redeem 120 of your 120 points"));
        home.findViewById(R.id.loyalty_layout).performClick();
        // 720 minus 120 is 600, and 600 plus 12.5 % is 675.
        waitTotal("₹675.00");
        assertTrue(bill().containsAll(Arrays.asList("Loyalty Points", "- ₹120.00")));
        scrollCartTo(R.id.loyalty_parent);
        screenshot(home, "loyalty-redeemed");

        // Indiranagar does not club points with an offer: applying one unticks the points.
        assertEquals("Offer Applied!", applyCode("WELCOME20"));
        // 648 is 720 less 20 %, plus 12.5 %, with no points taken off because the points were
        // unticked.
        waitTotal("₹648.00");
        assertFalse(((CheckBox) home.findViewById(R.id.apply_loyalty_points)).isChecked());
        assertEquals("OR", shown(R.id.or_divider));
    }

    /** Indiranagar: points need a ₹200 bill and are capped at 20 % of it (and at what was earned). */
    @Test
    public void minimumBillAndPercentageCap() {
        menu("asha", "Indiranagar", "HAL 2nd Stage");
        selectTab(home, "Beverages");
        add("Masala Chai", 1);
        openCart(home);
        // One Masala Chai is 60, below the 200 needed, so redeeming is disabled and the line
        // offers 0 points.
        waitFor("points", () -> shown(R.id.redeem_error).equals("A cart value of at least 200 is needed to redeem points"));
        assertFalse(home.findViewById(R.id.apply_loyalty_points).isEnabled());
        assertEquals("Redeem 0 of your 120 points", shown(R.id.loyalty_text));

        // Each + on the only cart line adds 60, giving sub-totals of 120, 180 and 240.
        for (int i = 2; i <= 4; i++) {
            home.findViewById(R.id.rv).findViewById(R.id.add_menu).performClick();
            waitText(home, R.id.sub_total_val, "₹" + 60 * i + ".00");
        }
        // At 240 the 20 % cap gives 48 points, and the error line is hidden again.
        waitFor("points", () -> shown(R.id.loyalty_text).equals("Redeem 48 of your 120 points"));
        assertTrue(home.findViewById(R.id.apply_loyalty_points).isEnabled());
        assertFalse(home.findViewById(R.id.redeem_error).isShown());
    }

    /** Koramangala: a flat cap of 50 points, clubbed with an offer. */
    @Test
    public void flatCapClubbedWithAnOffer() {
        menu("asha", "Koramangala", "Koramangala");
        add("Paneer Tikka", 1);
        openCart(home);
        // Koramangala's flat cap allows 50 of the 120 points on a 240 bill, and AND shows that
        // points and an offer can both apply.
        waitFor("points", () -> shown(R.id.loyalty_text).equals("Redeem 50 of your 120 points"));
        assertEquals("AND", shown(R.id.or_divider));
        home.findViewById(R.id.loyalty_layout).performClick();
        // KORA15 takes 15 % of 240, which is 36, and the points stay ticked alongside it.
        assertEquals("Offer Applied!", applyCode("KORA15"));
        // (240 - 36 offer - 50 points) + 5 % VAT + 2 % service tax + ₹30 delivery
        waitTotal("₹194.78");
        assertTrue(((CheckBox) home.findViewById(R.id.apply_loyalty_points)).isChecked());
        assertTrue(bill().containsAll(Arrays.asList("Discount", "- ₹36.00", "Loyalty Points", "- ₹50.00")));
    }
}
