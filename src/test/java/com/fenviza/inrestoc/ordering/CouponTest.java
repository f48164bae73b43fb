/*
 * Exercises the cart's promo field and offer list through applyCode and the private offer helpers.
 * Each test checks the toasts, the Apply button's label, the discount row and the grand total.
 * Totals follow one rule: the discount comes off the Paneer Tikka sub-total, 12.5 % for taxes and
 * charges is added, and small bills also get a delivery charge.
 */
package com.fenviza.inrestoc.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fenviza.inrestoc.R;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

/** Offers in the cart: a typed code or one from the list; the app's messages; the discount rules. */
public class CouponTest extends CheckoutTestBase {

    @Test
    public void typedCodeAndOfferFromTheList() throws Exception {
        cart(3);
        assertEquals("Offer Applied!", applyCode("WELCOME20"));
        // 20 % of 720; taxes and charges (12.5 %) on what is left
        waitTotal("₹648.00");
        assertTrue(bill().containsAll(Arrays.asList("Discount", "- ₹144.00")));
        assertEquals("Applied!", shown(R.id.apply_code));
        scrollCartTo(R.id.multiple_offers_parent);
        screenshot(home, "coupon-typed");

        // Picking a list offer replaces the typed code: 720 minus 100 is 620, and 620 plus 12.5 %
        // is 697.5. The placed order carries FLAT100 and that discount.
        offer("₹100 off on a minimum bill of ₹500").performClick();
        waitTotal("₹697.50");
        assertTrue(isOfferChecked("₹100 off on a minimum bill of ₹500"));
        pickAddress("Home");
        placeOrder();
        JSONObject order = lastOrder();
        assertEquals("FLAT100", order.getString("couponCode"));
        assertEquals(100.0, order.getDouble("discount"), 0.001);
        assertEquals(697.5, order.getDouble("totalCost"), 0.001);
    }

    @Test
    public void unknownExpiredAndTooSmallBillGiveTheAppsMessages() {
        cart(1);
        // One Paneer Tikka is 240, and 240 plus 12.5 % is 270; the remaining 20 is delivery,
        // charged below HAL 2nd Stage's free threshold.
        waitTotal("₹290.00");
        assertEquals("Offer code NOPE does not exist.", applyCode("NOPE"));
        assertEquals("This offer has expired.", applyCode("OLD50"));
        // WELCOME20 needs a bill of 300 and FLAT100 one of 500, so at 240 both are refused and the
        // bill stays as it was.
        assertEquals("Minimum Bill Amount to avail this offer should be ₹300.00", applyCode("WELCOME20"));
        offer("₹100 off on a minimum bill of ₹500").performClick();
        waitFor("message", () -> "Minimum Bill Amount to avail this offer should be ₹500.00".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertFalse(isOfferChecked("₹100 off on a minimum bill of ₹500"));
        assertEquals("Apply Code", shown(R.id.apply_code));
        assertFalse(bill().contains("Discount"));
        assertEquals("₹290.00", shown(R.id.grand_total_val));
    }

    /** Percent with its cap, flat, and the X that drops an offer picked from the list. */
    @Test
    public void percentIsCappedFlatIsFixedAndClearingDropsTheOffer() {
        cart(4);
        // The code is typed in lower case and is still accepted.
        assertEquals("Offer Applied!", applyCode("welcome20"));
        // 20 % of 960 is 192, capped at 150
        waitTotal("₹911.25");
        assertTrue(bill().containsAll(Arrays.asList("Discount", "- ₹150.00")));
        home.findViewById(R.id.clear_coupon).performClick();
        // Clearing the code brings back the undiscounted 960 plus 12.5 %, which is 1080.
        waitTotal("₹1080.00");

        offer("₹100 off on a minimum bill of ₹500").performClick();
        // 960 minus 100 is 860, and 860 plus 12.5 % is 967.5.
        waitTotal("₹967.50");
        ((android.widget.EditText) home.findViewById(R.id.coupon_code)).setText("F");
        home.findViewById(R.id.clear_coupon).performClick();
        waitTotal("₹1080.00");
        assertFalse(isOfferChecked("₹100 off on a minimum bill of ₹500"));
    }

    private View offer(String text) {
        // The offer row is the parent of the text view that shows the offer's name.
        View v = find(home.findViewById(R.id.multiple_offers_list), R.id.offer_name, text);
        return (View) v.getParent();
    }

    private boolean isOfferChecked(String text) {
        // Idling first lets the row redraw; the tick is then read from the drawable resource the
        // checkbox background was created from.
        idle(100);
        View box = offer(text).findViewById(R.id.offer_selected_check_box);
        return org.robolectric.Shadows.shadowOf(box.getBackground()).getCreatedFromResId() == R.drawable.checkbox_selected;
    }
}
