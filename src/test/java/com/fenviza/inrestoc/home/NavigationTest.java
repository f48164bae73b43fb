/*
 * Signs in, checks the drawer header's name and phone, and opens the drawer for a screenshot.
 * Then, for each drawer item, it opens the section, answers the outlet picker when one appears,
 * and checks the screen's class and action-bar title. Back must return home with the app name as
 * the title, so every row starts from home. A final Back on home finishes the activity.
 */
package com.fenviza.inrestoc.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.AddReservationFragment;
import com.fenviza.inrestoc.fragments.BuzzGenieFragment;
import com.fenviza.inrestoc.fragments.BuzzWaiterFragment;
import com.fenviza.inrestoc.fragments.ChooseDeliveryTypeFragment;
import com.fenviza.inrestoc.fragments.FeedbackFragment;
import com.fenviza.inrestoc.fragments.FutureReservationFragment;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.HomeScreenFragment;
import com.fenviza.inrestoc.fragments.LoyaltyFragment;
import com.fenviza.inrestoc.fragments.MapFragment;
import com.fenviza.inrestoc.fragments.OrdersFragment;
import com.fenviza.inrestoc.fragments.ReviewsFragment;
import com.fenviza.inrestoc.fragments.SelectOutletFragment;
import com.fenviza.inrestoc.fragments.UserProfileFragment;
import com.fenviza.inrestoc.fragments.UserTimelineFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

/** The drawer opens every section with its title; Back returns home, and from home leaves. */
public class NavigationTest extends HomeTestBase {

    @Test
    public void everyDrawerItemOpensItsScreenAndBackReturnsHome() throws Exception {
        HomeScreenActivity home = signIn("asha@example.com", "asha123");
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        // The header is filled some time after sign-in, so its name is waited for before the phone
        // is read.
        waitFor("drawer header", () -> text(header, R.id.nav_header_name).equals("Asha Rao"));
        assertEquals("+91 9876543210", text(header, R.id.nav_header_phone));
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The drawer is opened and closed without animation, so the screenshot shows it fully open
        // and the loop starts with it shut.
        drawer.openDrawer(GravityCompat.START, false);
        screenshot(home, "nav-drawer");
        drawer.closeDrawer(GravityCompat.START, false);

        String indiranagar = "Spice Garden Indiranagar";
        Object[][] sections = {
                // drawer item, outlet to pick (null: none asked, or the only one), screen, title
                {R.id.nav_item_menu, "Spice Garden Koramangala", ChooseDeliveryTypeFragment.class, R.string.nav_order_online},
                {R.id.nav_item_catering, null, ChooseDeliveryTypeFragment.class, R.string.nav_catering},
                {R.id.nav_item_reserve_table, indiranagar, AddReservationFragment.class, R.string.reserve_a_table},
                {R.id.nav_item_user_orders, null, OrdersFragment.class, R.string.nav_my_orders},
                {R.id.nav_item_my_reservations, indiranagar, FutureReservationFragment.class, R.string.future_reservations},
                {R.id.nav_item_timeline, null, UserTimelineFragment.class, R.string.timeline},
                {R.id.nav_item_profile, null, UserProfileFragment.class, R.string.user_profile},
                {R.id.nav_item_loyalty, null, LoyaltyFragment.class, R.string.loyalty},
                {R.id.nav_item_feedback, indiranagar, FeedbackFragment.class, R.string.feedback},
                {R.id.nav_item_reviews, indiranagar, ReviewsFragment.class, R.string.reviews},
                {R.id.nav_item_buzz_waiter, indiranagar, BuzzWaiterFragment.class, R.string.buzz_manager},
                {R.id.nav_item_buzz_genie, indiranagar, BuzzGenieFragment.class, R.string.buzz_genie},
                {R.id.nav_item_directions, indiranagar, MapFragment.class, R.string.get_directions},
        };
        // Rows with null for the outlet either show no picker (orders, timeline, profile, loyalty)
        // or show a picker with one outlet, as catering does.
        for (Object[] s : sections) {
            openSection(home, (Integer) s[0]);
            if (s[1] != null) pickOutlet(home, (String) s[1]);
            else if (shown(home) instanceof SelectOutletFragment) later(1000);  // the only outlet opens by itself
            assertEquals(s[2], shown(home).getClass());
            // Each section sets its own action-bar title, which is compared with the string
            // resource in its row.
            assertEquals(home.getString((Integer) s[3]), title(home));
            // Back from every section lands on home, not on the outlet picker that led to it.
            home.onBackPressed();
            later(0);
            assertTrue(shown(home) instanceof HomeScreenFragment);
            assertEquals(home.getString(R.string.app_name), title(home));
        }
        // On home, Back leaves the app instead of moving to another screen.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
