/*
 * Checks how the current outlet, kept in FenviZaConstant.RestaurantID and shown as the home
 * subtitle, follows the city. The city can come from LocationEnabler's no-fix and with-fix steps,
 * which are called by reflection, from the city dialog, from the drawer's city and outlet
 * spinners, or from the outlet picker on the reviews section. The with-fix step reads its
 * addresses from FixedGeocoder's static list, which the first test fills and then clears.
 */
package com.fenviza.inrestoc.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.location.Address;
import android.location.Location;
import android.widget.ListView;
import android.widget.Spinner;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.AnimatedExpandableListView;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.ReviewsFragment;
import com.fenviza.inrestoc.location.LocationEnabler;
import com.fenviza.inrestoc.location.SelectCityDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/** The city and outlet come from a location, the city dialog, the drawer spinners or the outlet picker. */
public class CityOutletTest extends HomeTestBase {
    /**
     * Outlet ids compared against RestaurantID and against the outlet spinner's selected item.
     * Indiranagar is the outlet current right after sign-in.
     */
    static final String INDIRANAGAR = "5d3084f6fa53135b87b07b49", KORAMANGALA = "5d3084f6fa53135b87b07b4a",
            BANDRA = "5d3084f6fa53135b87b07b4b";

    /**
     * Play services never connect here: LocationEnabler's code after its client answers is run
     * through its own private steps (updateViews without a fix, getAddress with one).
     */
    static void runLocationStep(LocationEnabler enabler, String step, Object... args) throws Exception {
        // With no arguments the method is looked up with no parameters, otherwise with one
        // Location parameter, matching the two step names callers pass.
        Method m = LocationEnabler.class.getDeclaredMethod(step, args.length == 0 ? new Class<?>[0] : new Class<?>[]{Location.class});
        m.setAccessible(true);
        try {
            m.invoke(enabler, args);
        } catch (InvocationTargetException e) {
            // getAddress stops the client's updates after starting the geocoder: not connected here.
            if (!(e.getCause() instanceof IllegalStateException)) throw e;
        }
    }

    @Test
    public void withoutAFixTheCityDialogAsksWithOneTheLocationPicksTheOutlet() throws Exception {
        HomeScreenActivity home = startSignedIn("asha@example.com", "asha123");
        // Without a fix the city dialog opens. Picking Mumbai must close it, store the city and
        // make its outlet, Bandra, current.
        runLocationStep(home.mLocationEnabler, "updateViews");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SelectCityDialog && dialog.isShowing());
        ListView cities = dialog.findViewById(R.id.dialoglist);
        assertEquals("Mumbai", cities.getItemAtPosition(1));
        cities.performItemClick(cities.getChildAt(1), 1, 1);
        assertFalse(dialog.isShowing());
        assertEquals("Mumbai", FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.LAST_KNOWN_CITY));
        assertEquals(BANDRA, FenviZaConstant.RestaurantID);
        assertEquals("Spice Garden Bandra", subtitle(home));

        // Coarse location is granted so that the with-fix step is allowed to go on to the address
        // lookup.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "80 Feet Road, Koramangala 4th Block, Bengaluru, Karnataka 560034");
        address.setLocality("Bengaluru");
        address.setSubLocality("Koramangala");
        FixedGeocoder.addresses.add(address);
        Location fix = new Location("fused");
        fix.setLatitude(12.9340);
        fix.setLongitude(77.6260);
        runLocationStep(home.mLocationEnabler, "getAddress", fix);
        waitFor("city from the address", () -> "Bengaluru".equals(home.mCitySpinner.getSelectedItem()));
        // The city follows the locality, Bengaluru. The extra second gives the outlet choice that
        // follows time to pick Koramangala from the sub-locality and show outlet_selected.
        later(1000);
        assertEquals(home.getString(R.string.outlet_selected), ShadowToast.getTextOfLatestToast());
        assertEquals(KORAMANGALA, FenviZaConstant.RestaurantID);
        assertEquals("Spice Garden Koramangala", subtitle(home));
        assertEquals(KORAMANGALA, ((com.fenviza.inrestoc.leftpanespinner.SpinnerItem)
                ((Spinner) home.findViewById(R.id.outlet_spinner)).getSelectedItem()).getId());

        // A fix in a city without an outlet says so once and keeps the outlet.
        address.setAddressLine(0, "FC Road, Shivajinagar, Pune, Maharashtra 411005");
        address.setLocality("Pune");
        // Reset so that the count below covers only the Pune step.
        ShadowToast.reset();
        runLocationStep(home.mLocationEnabler, "getAddress", fix);
        waitFor("the outlet check", () -> {
            // Each poll advances one second, because the outlet check runs on a delayed step.
            later(1000);
            return ShadowToast.shownToastCount() > 0;
        });
        // One more second passes to catch any repeat. Exactly one no_service toast is allowed, and
        // the outlet must stay Koramangala.
        later(1000);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(home.getString(R.string.no_service), ShadowToast.getTextOfLatestToast());
        assertEquals(KORAMANGALA, FenviZaConstant.RestaurantID);
        // Cleared so that no later test's geocoder finds this address.
        FixedGeocoder.addresses.clear();
    }

    @Test
    public void spinnersAndTheOutletPickerChooseTheOutlet() throws Exception {
        HomeScreenActivity home = startSignedIn("asha@example.com", "asha123");
        assertEquals(INDIRANAGAR, FenviZaConstant.RestaurantID);
        // Selecting Mumbai in the city spinner must switch to Bandra. later(0) lets the posted
        // selection work run.
        home.mCitySpinner.setSelection(1);
        later(0);
        assertEquals(BANDRA, FenviZaConstant.RestaurantID);
        assertEquals("Spice Garden Bandra", subtitle(home));
        // Back to Bengaluru; then entry 1 of the outlet spinner is Koramangala.
        home.mCitySpinner.setSelection(0);
        ((Spinner) home.findViewById(R.id.outlet_spinner)).setSelection(1);
        later(0);
        assertEquals(KORAMANGALA, FenviZaConstant.RestaurantID);
        assertEquals("Spice Garden Koramangala", subtitle(home));

        openSection(home, R.id.nav_item_reviews);
        AnimatedExpandableListView cities = home.findViewById(R.id.city_list_view);
        waitFor("city list", cities::isShown);
        cities.expandGroup(0);
        later(0);
        screenshot(home, "nav-outlet-picker");
        // That city's outlets then show. pickOutlet chooses Bandra, which must keep the reviews
        // section showing and move the city spinner to Mumbai.
        cities.performItemClick(cities.getChildAt(2), 2, 2);  // group Bengaluru, then Bengaluru, Mumbai
        later(0);
        pickOutlet(home, "Spice Garden Bandra");
        assertTrue(shown(home) instanceof ReviewsFragment);
        assertEquals(BANDRA, FenviZaConstant.RestaurantID);
        assertEquals("Mumbai", home.mCitySpinner.getSelectedItem());
        assertEquals("Spice Garden Bandra", subtitle(home));
    }
}
