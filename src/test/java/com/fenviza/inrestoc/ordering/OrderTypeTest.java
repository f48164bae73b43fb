/*
 * Drives the order-type screen reached from Place order and an outlet, using the helpers of
 * OrderingTestBase. The first test goes through home delivery, a filtered locality search and the
 * order-for-later dialog. It checks that the chosen day and first time become the stored later
 * time, the status and the toolbar subtitle. The second turns delivery off in the outlet config
 * and follows catering from the drawer through pickup to its own menu. The third checks that a
 * failed locality request still ends the loading indicator.
 */
package com.fenviza.inrestoc.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.menu.view.MenuBaseUI;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

import java.util.Calendar;

/** Order type, locality and outlet, order now or for later (B1 J1 entry). */
public class OrderTypeTest extends OrderingTestBase {

    @Test
    public void placeOrderLeadsThroughTypeAndLocalityToAMenuForLater() throws Exception {
        HomeScreenActivity home = openOrderTypes("Spice Garden Indiranagar");
        assertTrue(home.findViewById(R.id.homedel).isShown());
        assertTrue(home.findViewById(R.id.pickup).isShown());
        screenshot(home, "ordering-types");

        home.findViewById(R.id.homedel).performClick();
        // The poll waits for more than three localities so the search below filters a fully loaded
        // list, not a partly filled one.
        waitFor("localities", () -> {
            idle(200);
            return ((ListView) home.findViewById(R.id.localityListView)).getCount() > 3;
        });
        ((EditText) home.findViewById(R.id.searchTitle)).setText("  hal ");
        idle(300);
        ListView localities = home.findViewById(R.id.localityListView);
        assertEquals(1, localities.getCount());
        pick(localities, "HAL 2nd Stage");

        // The outlet takes orders for later: its weekly slots (served in the config) fill the dialog.
        Dialog later = waitDialog(R.id.order_later_confirm);
        screenshot(later, "ordering-later");
        assertEquals("Orders for later: 11 AM - 3 PM and 6 PM - 11 PM", text(later.getWindow().getDecorView(), R.id.time_slot_text));
        Spinner days = later.findViewById(R.id.order_later_day), times = later.findViewById(R.id.order_later_time);
        assertTrue(days.getCount() >= 6);
        int tomorrow = 0;
        while (!"Tomorrow".equals(days.getItemAtPosition(tomorrow))) tomorrow++;
        days.setSelection(tomorrow);
        idle(100);
        // Builds tomorrow at 11:00, the start of the first slot in the text above. With %tI:%tM
        // %Tp it formats as "11:00 AM", which must be the first entry in the time list.
        Calendar first = Calendar.getInstance();
        first.add(Calendar.DAY_OF_MONTH, 1);
        first.set(Calendar.HOUR_OF_DAY, 11);
        first.set(Calendar.MINUTE, 0);
        assertEquals(String.format("%1$tI:%1$tM %1$Tp", first), times.getItemAtPosition(0));
        later.findViewById(R.id.order_later_confirm).performClick();

        waitMenu(home, "Paneer Tikka");
        // Both sides are divided by 60000 to compare whole minutes, since first keeps the seconds
        // and milliseconds of the moment Calendar.getInstance() ran.
        assertEquals(first.getTimeInMillis() / 60000, MenuBaseUI.sOrderForLater.getTime() / 60000);
        assertEquals(2, MenuBaseUI.status);
        assertEquals("HAL 2nd Stage", home.getSupportActionBar().getSubtitle());
    }

    @Test
    public void tilesFollowTheOutletSettings() throws Exception {
        // With the outlet's "expedition" value set to 0, the delivery tile and the catering tile
        // are hidden while pickup stays.
        server.setRestroConfig(INDIRANAGAR, "expedition", 0);
        HomeScreenActivity home = openOrderTypes("Spice Garden Indiranagar");
        assertFalse(home.findViewById(R.id.homedel).isShown());
        assertTrue(home.findViewById(R.id.pickup).isShown());
        assertFalse(home.findViewById(R.id.catering).isShown());

        // Catering from the drawer: three tiles; pickup lists the city's outlets, no locality.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_item_catering));
        waitFor("catering types", () -> {
            idle(200);
            return home.findViewById(R.id.catering) != null && home.findViewById(R.id.catering).isShown();
        });
        screenshot(home, "ordering-catering-types");
        // For pickup the locality list holds the city's outlets, so the outlet's own name is the
        // row picked.
        Dialog later = chooseLocality(home, R.id.pickup, "Spice Garden Indiranagar");
        assertNotNull(later);
        // The catering path still shows the now-or-later dialog, and ordering now leads straight
        // to the menu.
        later.findViewById(R.id.order_now).performClick();
        waitMenu(home, "Veg Party Platter");
        assertEquals(5, MenuBaseUI.status);
        assertEquals(null, menuCard(home, "Tandoori Roti"));      // the catering menu
    }

    @Test
    public void aFailedLocalityRequestEndsTheLoading() throws Exception {
        HomeScreenActivity home = openOrderTypes("Spice Garden Indiranagar");
        // The restaurant id is swapped only after the order-type screen has loaded, so just the
        // later locality request uses the brand the server doesn't know.
        FenviZaConstant.RestaurantID = "5d3084f6fa53135b87b07bff";      // a brand the server doesn't know
        home.findViewById(R.id.homedel).performClick();
        waitFor("locality screen", () -> home.findViewById(R.id.localityListView) != null);
        // The test only passes if the loading view is hidden even though the request failed; the
        // city list must stay hidden too.
        waitFor("loading to end", () -> !home.findViewById(R.id.loading).isShown());
        assertFalse(home.findViewById(R.id.cityListView).isShown());
        screenshot(home, "ordering-localities-failed");
    }
}
