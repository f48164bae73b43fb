/*
 * Opens the menu in three outlet states and checks what each one lets a user do. The first is a
 * normal ordering outlet with category tabs, prices and add controls. The second is an outlet
 * whose menu can only be read, and the third is an outlet marked offline. Each test reaches the
 * menu through the OrderingTestBase helpers, inspects cards with menuCard and text, and takes
 * screenshots along the way.
 */
package com.fenviza.inrestoc.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

/** The menu by category: ordering, read-only, and a closed restaurant (B1 J1, J2). */
public class MenuBrowseTest extends OrderingTestBase {

    @Test
    public void orderingMenuShowsCategoriesWithPricesAndControls() throws Exception {
        HomeScreenActivity home = openMenu();
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        StringBuilder names = new StringBuilder();
        // Tab texts are joined with a space after each one, so the expected string ends in a
        // space.
        for (int i = 0; i < tabs.getTabCount(); i++) names.append(tabs.getTabAt(i).getText()).append(' ');
        assertEquals("RECOMMENDED Starters Mains Breads Desserts Beverages ", names.toString());
        screenshot(home, "ordering-menu");

        selectTab(home, "Mains");
        View butterChicken = menuCard(home, "Butter Chicken");
        // Base price plus the one bread the dish needs at least.
        assertEquals("₹390.00", text(butterChicken, R.id.price));
        assertTrue(butterChicken.findViewById(R.id.onwards).isShown());
        // Before anything is added, ADD fills the whole buttons area.
        assertEquals(butterChicken.findViewById(R.id.add_button).getWidth(),
                butterChicken.findViewById(R.id.buttons_layout).getWidth());
        selectTab(home, "Beverages");
        View lassi = menuCard(home, "Mango Lassi");
        assertTrue(lassi.findViewById(R.id.out_of_stock).isShown());
        assertFalse(lassi.findViewById(R.id.add_button).isShown());
        // With nothing in the cart, the bottom cart bar stays hidden.
        assertFalse(home.findViewById(R.id.bottom_layout).isShown());
    }

    @Test
    public void outletWithoutOrderingShowsItsMenuOnly() throws Exception {
        HomeScreenActivity home = startSignedIn("asha@example.com", "asha123");
        settle();
        Spinner city = home.findViewById(R.id.city_spinner);
        // Selecting the matching city entry switches to Mumbai, and idling lets the choice take
        // effect before the menu is opened.
        for (int i = 0; i < city.getCount(); i++) if ("Mumbai".equals(city.getItemAtPosition(i))) city.setSelection(i);
        idle(300);
        // The navigation handler is called directly with the menu item instead of going through
        // the drawer.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_item_menu));
        waitFor("outlets", () -> {
            idle(100);
            return home.findViewById(R.id.delivery_outlet_listview) != null && home.findViewById(R.id.delivery_outlet_listview).isShown();
        });
        pick(home.findViewById(R.id.delivery_outlet_listview), "Spice Garden Bandra");
        waitMenu(home, "Prawn Koliwada");
        idle(500);
        screenshot(home, "ordering-menu-readonly");
        // Bandra's cards show neither the quantity buttons nor ADD, and there is no cart bar.
        assertFalse(menuCard(home, "Prawn Koliwada").findViewById(R.id.buttons_layout).isShown());
        assertFalse(menuCard(home, "Prawn Koliwada").findViewById(R.id.add_button).isShown());
        assertFalse(home.findViewById(R.id.bottom_layout).isShown());
    }

    @Test
    public void closedRestaurantSaysSoAndTakesNoOrder() throws Exception {
        // Offline with order-for-later set to 0, the restaurant is expected to show the
        // not-taking-orders message and disable ADD.
        server.setRestroConfig(INDIRANAGAR, "isOffline", true);
        server.setRestroConfig(INDIRANAGAR, "orderForLater", 0);
        HomeScreenActivity home = openMenu();
        assertEquals("The restaurant is not taking orders right now", text(home.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text));
        screenshot(home, "ordering-menu-closed");
        View paneer = menuCard(home, "Paneer Tikka");
        assertFalse(paneer.findViewById(R.id.add_button).isEnabled());
        // A click is still sent to the disabled button; after a second of idling, the cart bar
        // must still be hidden.
        paneer.findViewById(R.id.add_button).performClick();
        idle(1000);
        assertFalse(home.findViewById(R.id.bottom_layout).isShown());
    }
}
