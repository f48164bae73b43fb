/*
 * Exercises the two staff-calling screens from the drawer and checks the buzz records the server
 * keeps. `openWaiter` and `openGenie` each sign in, open their drawer section, pick the
 * Indiranagar outlet and wait for their own fragment. `buzz` fills and sends the waiter form. The
 * genie tests first pick a table from a list that reacts to touches, which is why `touchRow` is
 * used there. The last test shows that a missing table or a blank comment stops the send before
 * anything reaches the server.
 */
package com.fenviza.inrestoc.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.BuzzGenieFragment;
import com.fenviza.inrestoc.fragments.BuzzWaiterFragment;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Calling staff from the drawer: Buzz waiter (a comment) and Buzz genie (a table and a comment). */
public class BuzzTest extends ReservationTestBase {

    /**
     * The wait needs both the waiter fragment and its comment box, so the form is ready to type
     * into.
     */
    static HomeScreenActivity openWaiter() {
        HomeScreenActivity home = signIn("asha@example.com", "asha123");
        openSection(home, R.id.nav_item_buzz_waiter);
        pickOutlet(home, "Bengaluru", "Indiranagar");
        waitFor("buzz waiter", () -> shown(home) instanceof BuzzWaiterFragment && visible(home, R.id.buzz_edittext));
        return home;
    }

    /**
     * Same path as `openWaiter`, but ends when the genie fragment's send button is visible.
     */
    static HomeScreenActivity openGenie() {
        HomeScreenActivity home = signIn("asha@example.com", "asha123");
        openSection(home, R.id.nav_item_buzz_genie);
        pickOutlet(home, "Bengaluru", "Indiranagar");
        waitFor("buzz genie", () -> shown(home) instanceof BuzzGenieFragment && visible(home, R.id.buzz_genie_button));
        return home;
    }

    /**
     * Returns once the thank-you layout is visible; the buzz is recorded by then.
     */
    static void buzz(HomeScreenActivity home, String comment) {
        ((EditText) home.findViewById(R.id.buzz_edittext)).setText(comment);
        home.findViewById(R.id.send_and_buzz).performClick();
        waitFor("thank you", () -> visible(home, R.id.buzz_response_layout));
    }

    @Test
    public void callAWaiter() throws Exception {
        HomeScreenActivity home = openWaiter();
        assertEquals("Spice Garden Indiranagar, Bengaluru", text(home, R.id.selected_restaurant_name_text));
        buzz(home, "Two more glasses of water");
        assertFalse(visible(home, R.id.send_and_buzz));
        screenshot(home, "buzz-thanks");
        JSONObject b = server.buzzes().getJSONObject(0);
        assertEquals("Two more glasses of water", b.getString("comment"));
        // A waiter buzz has no table, so it is recorded with the table name "NA".
        assertEquals("NA", b.getString("tablename"));
        assertEquals("919876543210", b.getString("phoneno"));
        // The exact, ordered list of numbers the server notified for this outlet.
        assertEquals(new JSONArray().put("919800000111").put("919800000112").toString(), b.getJSONArray("notified").toString());

        // The guest moves to the Mumbai outlet in the drawer: the form, with its Buzz button, is back.
        Spinner cities = home.findViewById(R.id.city_spinner);
        // Scans the city spinner for "Mumbai" and selects it; `choose` lays the window out and
        // idles, so the app sees the change.
        for (int i = 0; i < cities.getCount(); i++) if ("Mumbai".equals(cities.getItemAtPosition(i))) choose(cities, i);
        waitFor("next call", () -> visible(home, R.id.buzz_edittext));
        assertEquals("Spice Garden Bandra, Mumbai", text(home, R.id.selected_restaurant_name_text));
        assertTrue(visible(home, R.id.send_and_buzz));
        buzz(home, "The bill please");
        // The second buzz goes to Bandra's restaurant id, the same id the booking tests use.
        assertEquals("5d3084f6fa53135b87b07b4b", server.buzzes().getJSONObject(1).getString("restId"));
    }

    @Test
    public void buzzGenie() throws Exception {
        HomeScreenActivity home = openGenie();
        home.findViewById(R.id.select_table_layout).performClick();
        waitFor("tables", () -> visible(home, R.id.rsrvAndTableListView));
        RecyclerView tables = home.findViewById(R.id.rsrvAndTableListView);
        // Seven tables are offered for the outlet.
        assertEquals(7, tables.getAdapter().getItemCount());
        screenshot(home, "genie-tables");
        // This list reacts to touches rather than clicks; the row at position 2 is table "T3".
        touchRow(tables, 2);
        waitFor("form", () -> visible(home, R.id.buzz_genie_comment_box));
        assertEquals("T3", text(home, R.id.selected_table_name_text));
        ((EditText) home.findViewById(R.id.buzz_genie_comment_box)).setText("Extra napkins");
        home.findViewById(R.id.buzz_genie_button).performClick();
        waitFor("thank you", () -> visible(home, R.id.buzz_genie_thank_you_layout));
        // The progress text is hidden once the thank-you layout appears.
        assertFalse(visible(home, R.id.genie_pb_txt));
        screenshot(home, "genie-thanks");
        JSONObject b = server.buzzes().getJSONObject(0);
        assertEquals("T3", b.getString("tablename"));
        assertEquals("Extra napkins", b.getString("comment"));
        assertEquals(new JSONArray().put("919800000121").toString(), b.getJSONArray("notified").toString());
    }

    /** Nothing is sent without a comment, or (genie) without a table; Back closes the table list. */
    @Test
    public void inputsAreChecked() throws Exception {
        HomeScreenActivity home = openGenie();
        ((EditText) home.findViewById(R.id.buzz_genie_comment_box)).setText("Water");
        home.findViewById(R.id.buzz_genie_button).performClick();
        // A comment alone is refused until a table is chosen.
        assertEquals(home.getString(R.string.table_error), ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.select_table_layout).performClick();
        waitFor("tables", () -> visible(home, R.id.rsrvAndTableListView));
        // Back closes only the table list: the genie form and its fragment stay.
        home.onBackPressed();
        assertTrue(visible(home, R.id.buzz_genie_comment_box));
        assertTrue(shown(home) instanceof BuzzGenieFragment);
        home.findViewById(R.id.select_table_layout).performClick();
        touchRow(home.findViewById(R.id.rsrvAndTableListView), 0);
        ((EditText) home.findViewById(R.id.buzz_genie_comment_box)).setText("   ");
        home.findViewById(R.id.buzz_genie_button).performClick();
        assertEquals(home.getString(R.string.comments_error), ShadowToast.getTextOfLatestToast());
        // Neither refused attempt reached the server.
        assertEquals(0, server.buzzes().length());
    }
}
