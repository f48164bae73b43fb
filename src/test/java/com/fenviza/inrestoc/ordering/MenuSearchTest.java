/*
 * Opens search from the menu toolbar, runs queries in SearchActivity, adds a dish from the
 * results, and follows the cart bar back into the home screen's cart. The search screen is built
 * from the intent the home screen started for a result. Its result is then handed back to the home
 * screen by hand.
 */
package com.fenviza.inrestoc.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.MenuCartFragment;
import com.fenviza.inrestoc.menu.view.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Searching the menu from the toolbar and adding from the results (B1 J3). */
public class MenuSearchTest extends OrderingTestBase {

    @Test
    public void searchFindsDishesOnceAndTheCartOpensFromIt() throws Exception {
        HomeScreenActivity home = openMenu();
        shadowOf(home).clickMenuItem(R.id.home_action_search);
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        // Turned, the screen is built again and still has the menu to search.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().recreate().get();
        assertFalse(search.isFinishing());
        // The query is upper case yet still matches, and a featured dish counts as one result.
        search.onQueryTextChange("PANEER");
        idle(300);
        RecyclerView results = search.findViewById(R.id.rv);
        assertEquals(1, results.getAdapter().getItemCount());      // featured, yet listed once
        search.onQueryTextChange("naan");
        idle(300);
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("in Category: Breads", text(results.getChildAt(0), R.id.ctg_name));
        card(results, "Garlic Naan").findViewById(R.id.add_button).performClick();
        waitText(search, R.id.total_cart_cost_frg, "Total: ₹97.50");
        screenshot(search, "ordering-search");

        // Tapping the cart bar sets RESULT_CART_CLICKED; passing that result to receiveResult
        // makes the home screen show the cart fragment.
        search.findViewById(R.id.bottom_layout).performClick();
        assertEquals(SearchActivity.RESULT_CART_CLICKED, shadowOf(search).getResultCode());
        shadowOf(home).receiveResult(intent, SearchActivity.RESULT_CART_CLICKED, null);
        waitFor("cart", () -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MenuCartFragment);
    }
}
