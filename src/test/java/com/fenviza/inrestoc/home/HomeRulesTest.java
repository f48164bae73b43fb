/*
 * Tests four home-screen rules on the activity that HomeTestBase starts. The outlet's bits in
 * config.tabs decide the static isOrder and isReservation flags and the two card buttons. Back
 * walks from each screen to a fixed parent. A section offered by just one outlet selects that
 * outlet by itself, and refreshing the config redraws the subtitle and spinners. The shared config
 * object is changed in place, and the spinner is then selected again so the activity reads it
 * anew.
 */
package com.fenviza.inrestoc.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.fragments.ChooseDeliveryTypeFragment;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.HomeScreenFragment;
import com.fenviza.inrestoc.leftpanespinner.SpinnerItem;

import org.junit.Test;

/** The rules the home jobs rest on: outlet feature bits, Back's parents, the picker's only outlet, config refresh. */
public class HomeRulesTest extends HomeTestBase {

    /** Selects the Bengaluru outlet at that spinner position (0 Indiranagar, 1 Koramangala) afresh. */
    static void selectInBengaluru(HomeScreenActivity home, int position) {
        // Selecting the other position first makes the wanted selection a real change, because a
        // Spinner reports no event when its current item is selected again. For position 1 the
        // spinner goes to 0 and then to 1.
        Spinner outlets = home.findViewById(R.id.outlet_spinner);
        // City 0 is Bengaluru, so the outlet spinner holds its two outlets before either of them
        // is selected.
        home.mCitySpinner.setSelection(0);
        later(0);
        outlets.setSelection(1 - position);
        later(0);
        outlets.setSelection(position);
        later(0);
    }

    static boolean visible(HomeScreenActivity home, int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void outletFeatureBitsDecideOrderingAndReservation() throws Exception {
        HomeScreenActivity home = startSignedIn("asha@example.com", "asha123");
        FenviZaJSONParser.B2CconfigResults config = FenviZaApplication.getInstance().getB2cCategoryResult();
        // Each row is checked in turn. For example, {0x200, 1, 0} expects Place order shown and
        // Reserve table hidden, while {4 | 16, 0, 0} expects both hidden.
        int[][] cases = {  // Koramangala's bits, then isOrder, isReservation (1 yes)
                {0x100 | 1, 1, 1}, {0x200, 1, 0}, {4 | 16, 0, 0}, {1, 0, 1}};
        for (int[] c : cases) {
            // Entry 1 of tabs belongs to Koramangala, the outlet at spinner position 1. It is
            // written before the outlet is selected again so that the selection reads the new
            // bits.
            config.tabs.set(1, c[0]);
            selectInBengaluru(home, 1);
            // The message carries the bits, so a failing assertion names the row that broke.
            assertEquals("bits " + c[0], c[1] == 1, HomeScreenActivity.isOrder);
            assertEquals("bits " + c[0], c[2] == 1, HomeScreenActivity.isReservation);
            assertEquals(c[1] == 1, visible(home, R.id.place_order_button));
            assertEquals(c[2] == 1, visible(home, R.id.reserve_table_button));
        }
        // With 0x200 alone, Place order opens a screen whose NEXT_FRAGMENT argument is the
        // catering tag.
        config.tabs.set(1, 0x200);  // catering only: Place order opens catering
        selectInBengaluru(home, 1);
        home.findViewById(R.id.place_order_button).performClick();
        later(0);
        assertEquals(FenviZaConstant.CATERING_FRAGMENT_TAG,
                shown(home).getArguments().getString(FenviZaConstant.NEXT_FRAGMENT));
    }

    @Test
    public void backGoesToTheLogicalParent() throws Exception {
        HomeScreenActivity home = startSignedIn("asha@example.com", "asha123");
        home.findViewById(R.id.activity_main_rfab).performClick();  // the social menu opens...
        later(0);
        home.onBackPressed();  // ...and Back closes it first
        assertFalse(home.isFinishing());
        // Screen codes are only recorded (their callers show the screen), and so is the menu
        // asked for from the location screen.
        home.navigateFragments(FenviZaConstant.selectLocationFragmentID);
        home.navigateFragments(R.id.nav_item_menu);
        later(0);
        // Both recorded calls leave the home fragment showing.
        assertTrue(shown(home) instanceof HomeScreenFragment);
        Object[][] parents = {  // screen shown (0: the one Back showed), then the screen Back shows
                {FenviZaConstant.selectLocationFragmentID, FenviZaConstant.CDT_FRAGMENT_TAG},
                {FenviZaConstant.menuCartFragmentID, FenviZaConstant.MENU_FRAGMENT_TAG},
                {0, FenviZaConstant.HOME_FRAGMENT_TAG},
                {FenviZaConstant.addnewDeliveryFragmentID, FenviZaConstant.MENUCART_FRAGMENT_TAG}};
        // The rows share one activity and run in order, so a row with 0 starts from the screen the
        // previous Back showed. After the cart row, Back from the menu shows home.
        for (Object[] p : parents) {
            if ((Integer) p[0] != 0) home.navigateFragments((Integer) p[0]);
            home.onBackPressed();
            // Only pending fragment transactions are run, not the looper, so the tag is read right
            // after Back's own transaction.
            home.getSupportFragmentManager().executePendingTransactions();  // (an empty cart then leaves for the menu)
            assertEquals(p[1], shown(home).getTag());
        }
    }

    @Test
    public void thePickersOnlyOutletBecomesTheSelectedOne() throws Exception {
        HomeScreenActivity home = startSignedIn("asha@example.com", "asha123");
        // Koramangala is selected first, so the later checks prove that the selection changed to
        // Indiranagar.
        selectInBengaluru(home, 1);
        openSection(home, R.id.nav_item_catering);  // only Indiranagar caters
        // The picker selects its only outlet after a delay, and later(1000) lets that run.
        later(1000);
        assertTrue(shown(home) instanceof ChooseDeliveryTypeFragment);
        // The global RestaurantID, the subtitle and the spinner's selected item all show the
        // Indiranagar outlet, so the picker's choice reaches all three.
        assertEquals("5d3084f6fa53135b87b07b49", FenviZaConstant.RestaurantID);
        assertEquals("Spice Garden Indiranagar", subtitle(home));
        assertEquals("5d3084f6fa53135b87b07b49",
                ((SpinnerItem) ((Spinner) home.findViewById(R.id.outlet_spinner)).getSelectedItem()).getId());
    }

    @Test
    public void aConfigPushRefreshesTheSpinnersAndTheHomeScreen() throws Exception {
        HomeScreenActivity home = startSignedIn("asha@example.com", "asha123");
        // The first outlet in the cached config is renamed and shown, so the wait below proves
        // that the refresh replaced the stale name.
        FenviZaApplication.getInstance().getB2cCategoryResult().restNames.set(0, "Old name");
        home.notifyAdapterWithserverData();
        assertEquals("Old name", subtitle(home));
        FenviZaApplication.getInstance().refreshB2CData();  // what a "b2c" push does
        // refreshB2CData fetches in the background, so the subtitle is polled instead of read
        // once.
        waitFor("config again", () -> subtitle(home).equals("Spice Garden Indiranagar"));
        assertEquals("Spice Garden Indiranagar",
                ((SpinnerItem) ((Spinner) home.findViewById(R.id.outlet_spinner)).getSelectedItem()).getName());
    }
}
