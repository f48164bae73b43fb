/*
 * Checks the option-limit, mandatory-group and choice-signature helpers in Utils directly. Three
 * carts then run through the app, each showing that the bar's total equals the cart's grand total
 * and that the cart lists the expected charge lines for its outlet and order type. Each total is
 * traced in a comment beside its wait.
 */
package com.fenviza.inrestoc.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.menu.view.MenuAddons;
import com.fenviza.inrestoc.util.Utils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/** The rules the cart rests on: option limits, choice signatures, and charges on the bar and the cart alike. */
public class CartRulesTest extends OrderingTestBase {

    @Test
    public void optionLimitsAndChoiceSignatures() {
        // These breads accept one or two choices in Breads, as the checks below show.
        MenuAddons[] breads = new MenuAddons[3];
        for (int i = 0; i < 3; i++) breads[i] = new MenuAddons("b" + i, 10, 1, "Bread " + i, "Breads", 1, 2, null, 0, 0);
        LinkedHashMap<String, ArrayList<MenuAddons>> byCategory = new LinkedHashMap<>();
        byCategory.put("Breads", new ArrayList<>(Arrays.asList(breads)));
        List<String> chosen = new ArrayList<>();
        // The four-argument form checks the whole selection against each category's range. Chosen
        // entries are "id|category" strings.
        assertFalse(Utils.checkAddonCount(byCategory, breads, chosen));          // below the minimum
        assertTrue(Utils.checkAddonCount(byCategory, new MenuAddons[0], chosen)); // an item without add-ons
        chosen.add("b0|Breads");
        assertTrue(Utils.checkAddonCount(byCategory, breads, chosen));
        // The three-argument form asks whether one more option may be added to what is already
        // chosen.
        assertTrue(Utils.checkAddonCount(byCategory, chosen, breads[1]));
        chosen.add("b1|Breads");
        // With b0 and b1 chosen, b2 would go past the limit of two.
        assertFalse(Utils.checkAddonCount(byCategory, chosen, breads[2]));       // the maximum is reached
        chosen.add("b2|Breads");
        // Three chosen breads also fail the whole-selection check.
        assertFalse(Utils.checkAddonCount(byCategory, breads, chosen));

        // Every group in the second list must appear in the first, in any order.
        assertFalse(Utils.checkMandatoryFields(Collections.singletonList("g1"), Arrays.asList("g1", "g2")));
        assertTrue(Utils.checkMandatoryFields(Arrays.asList("g2", "g1"), Arrays.asList("g1", "g2")));

        LinkedHashMap<String, Integer> two = new LinkedHashMap<>(), one = new LinkedHashMap<>();
        two.put("b0|Breads", 2);
        one.put("b0|Breads", 1);
        // The signature ignores the order of the first list but changes with an option's quantity
        // (2 against 1) or a missing entry. This is what lets equal choices merge into one cart
        // line.
        String choice = Utils.constructCustString(Arrays.asList("i2", "i1"), Arrays.asList("b0|Breads"), Arrays.asList("g1"), two);
        assertEquals(choice, Utils.constructCustString(Arrays.asList("i1", "i2"), Arrays.asList("b0|Breads"), Arrays.asList("g1"), two));
        assertNotEquals(choice, Utils.constructCustString(Arrays.asList("i1", "i2"), Arrays.asList("b0|Breads"), Arrays.asList("g1"), one));
        assertNotEquals(choice, Utils.constructCustString(Arrays.asList("i1"), Arrays.asList("b0|Breads"), Arrays.asList("g1"), two));
    }

    /** A Koramangala locality gets Koramangala's menu and charges: delivery on every order (no threshold), no packaging. */
    @Test
    public void deliveryWithoutThresholdIsChargedOnBarAndCart() throws Exception {
        HomeScreenActivity home = openOrderTypes("Spice Garden Indiranagar");
        // BTM Layout is a Koramangala locality, so ordering from it switches the menu and the
        // charges.
        chooseLocality(home, R.id.homedel, "BTM Layout").findViewById(R.id.order_now).performClick();
        waitMenu(home, "Paneer Tikka");
        selectTab(home, "Mains");
        tap(home, "Dal Makhani", R.id.add_button);
        // 220 + 11.00 VAT + 4.40 service tax + 30 delivery = 265.40.
        waitText(home, R.id.total_cart_cost_frg, "Total: ₹265.40");     // 220 + 5 % + 2 % + 30
        openCart(home);
        waitText(home, R.id.grand_total_val, "₹265.40");
        assertEquals("VAT ₹11.00; Service Tax ₹4.40; Delivery Charge ₹30.00; ", CartScreenTest.charges(home));
    }

    /** Catering delivery adds its 50 whatever the order's size, and no packaging. */
    @Test
    public void cateringDeliverySurchargeOnBarAndCart() throws Exception {
        HomeScreenActivity home = openOrderTypes("Spice Garden Indiranagar");
        // Catering is opened through the activity's drawer handler without opening the drawer
        // itself.
        home.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView) home.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.nav_item_catering));
        waitFor("catering types", () -> {
            idle(200);
            return home.findViewById(R.id.catering) != null && home.findViewById(R.id.catering).isShown();
        });
        Dialog later = chooseLocality(home, R.id.homedel, "Domlur");
        later.findViewById(R.id.order_now).performClick();
        waitMenu(home, "Veg Party Platter");
        tap(home, "Veg Party Platter", R.id.add_button);
        // 2400 + 120 VAT + 120 service charge + 12 cess = 2652, and the 50 delivery charge gives
        // 2702.
        waitText(home, R.id.total_cart_cost_frg, "Total: ₹2702.00");    // 2400 + 10.5 % + 50
        openCart(home);
        waitText(home, R.id.grand_total_val, "₹2702.00");
        assertEquals("VAT ₹120.00; Service Charge ₹120.00; Swachh Cess ₹12.00; Delivery Charge ₹50.00; ", CartScreenTest.charges(home));
    }

    /** With per-item taxes (torquswla) a featured dish is taxed once; fixed amounts count per unit. */
    @Test
    public void itemTaxesOnBarAndCart() throws Exception {
        // Setting torquswla to 1 for Indiranagar switches the outlet to per-item taxes before the
        // menu opens.
        server.setRestroConfig(INDIRANAGAR, "torquswla", 1);
        HomeScreenActivity home = openMenu();
        tap(home, "Paneer Tikka", R.id.add_button);
        tap(home, "Paneer Tikka", R.id.add_menu);
        // Two Paneer Tikka at 240 make 480, 5 % gives 24, and 10 packaging per unit gives 20, for
        // 524.
        waitText(home, R.id.total_cart_cost_frg, "Total: ₹524.00");     // 480 + 5 % GST + 2 × 10 packaging
        openCart(home);
        waitText(home, R.id.grand_total_val, "₹524.00");
        // In this mode the taxes show as a single Total Tax line, beside the packaging line.
        assertEquals("Total Tax ₹24.00; Packaging Charge ₹20.00; ", CartScreenTest.charges(home));
    }
}
