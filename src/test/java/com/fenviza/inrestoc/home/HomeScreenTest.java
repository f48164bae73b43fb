/*
 * Drives the home screen from a signed-in start. It refetches the outlet's banners and checks the
 * order and reservation buttons, the outlets map's markers and the social button. It then switches
 * city and outlet and checks that each part follows the selected outlet. The banner pager is the
 * first child of the slider view, and its adapter count is the number of slides.
 */
package com.fenviza.inrestoc.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.SelectOutletFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;

/** Banners, the order and reservation cards, the outlets map and the social links of the outlet. */
public class HomeScreenTest extends HomeTestBase {

    /**
     * pager and slides both rely on the ViewPager being child 0 of the slider container.
     */
    static ViewPager pager(HomeScreenActivity home) {
        return (ViewPager) ((ViewGroup) home.findViewById(R.id.home_screen_slider)).getChildAt(0);
    }

    static int slides(HomeScreenActivity home) {
        return pager(home).getAdapter().getCount();
    }

    static boolean visible(HomeScreenActivity home, int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void homeShowsTheOutletsBannersCardsMarkersAndSocialLinks() throws Exception {
        HomeScreenActivity home = startSignedIn("asha@example.com", "asha123");
        FenviZaApplication app = FenviZaApplication.getInstance();
        FenviZaJSONParser.B2CconfigResults config = app.getB2cCategoryResult();
        // The banners the config came with are dropped; the home screen fetches them as on a start.
        config.banner.clear();
        config.mUrls.clear();
        app.setSharedPreferenceBoolean(FenviZaConstant.BANNER_FETCH, true);
        // A section is opened and Back pressed, and the return to home is where the fetch runs.
        openSection(home, R.id.nav_item_user_orders);
        home.onBackPressed();
        // Indiranagar, the outlet selected at start, has two banners.
        waitFor("banners of Indiranagar", () -> slides(home) == 2);
        assertFalse(app.getSharedPreferenceBoolean(FenviZaConstant.BANNER_FETCH));
        ViewPager pager = pager(home);
        // Pictures load in the background, so the wait needs both a page view and a drawable on
        // it.
        waitFor("banner picture", () -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        assertTrue(visible(home, R.id.place_order_button) && visible(home, R.id.reserve_table_button));
        assertTrue(visible(home, R.id.activity_main_rfal) && !visible(home, R.id.single_fab));  // five networks

        RecordingMap map = new RecordingMap();
        map.deliverTo((MapView) home.findViewById(R.id.home_screen_map));
        // All three outlets are marked whichever city is selected, and Bandra is added third.
        assertEquals(3, map.markers.size());
        MarkerOptions bandra = map.markers.get(2);
        assertEquals("Spice Garden Bandra", bandra.getTitle());
        assertEquals(19.0596, bandra.getPosition().latitude, 1e-6);
        screenshot(home, "nav-home-banners");

        home.mCitySpinner.setSelection(1);  // Mumbai: Bandra takes no orders, and has WhatsApp only
        later(0);
        assertFalse(visible(home, R.id.place_order_button));
        assertTrue(visible(home, R.id.reserve_table_button) && visible(home, R.id.single_fab));
        home.findViewById(R.id.single_fab).performClick();
        // With a single network, the single button starts WhatsApp directly, with the outlet's
        // number in the jid extra.
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals("com.whatsapp", chat.getComponent().getPackageName());
        assertEquals("919800000301@s.whatsapp.net", chat.getStringExtra("jid"));

        // Back in Bengaluru, Koramangala has one banner, and its Place order opens the outlet
        // picker instead of the menu.
        home.mCitySpinner.setSelection(0);
        ((Spinner) home.findViewById(R.id.outlet_spinner)).setSelection(1);  // Koramangala
        later(0);
        waitFor("one banner", () -> slides(home) == 1);
        home.findViewById(R.id.place_order_button).performClick();
        later(0);
        assertTrue(shown(home) instanceof SelectOutletFragment);
    }
}
