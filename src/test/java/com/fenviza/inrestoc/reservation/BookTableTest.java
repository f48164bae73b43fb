/*
 * Drives the table-booking form of the home screen's Reserve card the way a user does, then checks
 * what the server recorded for each booking. `openForm` brings a signed-in user to a settled form
 * for one outlet, and `reserve` presses Reserve and waits for either a result page or a question
 * dialog. Each test then picks a date, slot, guest count and, for pay-and-reserve outlets, menu
 * items, and compares the form's texts with the JSON in `newReservations()`. Two global switches,
 * the payment flag and the alternate-outlet flag, are set only inside try blocks whose finally
 * puts them back, so the tests that follow start from the defaults.
 */
package com.fenviza.inrestoc.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.fragments.AddReservationFragment;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.paytm.pgsdk.PaytmPGService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Booking a table from the home screen's Reserve card: slots, guests, pre-order, other outlets. */
public class BookTableTest extends ReservationTestBase {

    /**
     * Restaurant ids the server reports as `restId` for these two outlets; bookings are checked
     * against them.
     */
    static final String KORAMANGALA = "5d3084f6fa53135b87b07b4a", BANDRA = "5d3084f6fa53135b87b07b4b";

    /**
     * Signs in, taps the Reserve card and picks the outlet. It returns only once the booking
     * fragment is shown and the slot status no longer starts with "Checking", so slot rows and
     * free-seat counts are settled before a test reads them.
     */
    static HomeScreenActivity openForm(String user, String password, String city, String outlet) {
        HomeScreenActivity home = signIn(user, password);
        home.findViewById(R.id.reserve_table_button).performClick();
        pickOutlet(home, city, outlet);
        waitFor("booking form", () -> shown(home) instanceof AddReservationFragment
                && visible(home, R.id.reserve_input_layout) && !text(home, R.id.reserve_slot_status_text).startsWith("Checking"));
        return home;
    }

    /**
     * Either outcome ends the wait: the thank-you layout, or a showing AlertDialog such as the
     * duplicate-booking question, so callers must check which one they got.
     */
    static void reserve(HomeScreenActivity home) {
        home.findViewById(R.id.reserve_button).performClick();
        waitFor("booking answer", () -> visible(home, R.id.reserve_response_layout)
                || ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The covers text of one slot row, for example "4 free" or "Full".
     */
    static String slotText(HomeScreenActivity home, int slot) {
        return text(row(home.findViewById(R.id.reserve_time_slots), slot), R.id.time_slot_covers_text);
    }

    @Test
    public void bookATable() throws Exception {
        HomeScreenActivity home = openForm("asha@example.com", "asha123", "Bengaluru", "Koramangala");
        pickDate(home, 1);
        row(home.findViewById(R.id.reserve_time_slots), 3).performClick(); // 20:30 hrs
        // Position 2 of a list that starts at 2 is 4 guests, which is the `guestcount` asserted
        // below.
        choose(home.findViewById(R.id.reserve_pax_spinner), 2); // from the minimum of 2
        ((EditText) home.findViewById(R.id.customer_comments)).setText("Birthday dinner");
        assertEquals("16 seats free at 20:30 hrs", text(home, R.id.reserve_slot_status_text));
        screenshot(home, "resv-book-form");
        reserve(home);
        assertEquals("Thank you!", text(home, R.id.reserve_response_title));
        // The 20:30 hrs slot is shown to the guest in 12-hour form, as 8:30 PM.
        assertTrue(text(home, R.id.reserve_response_text).matches("Your table for 4 guests on .* at 8:30 PM has been booked."));
        screenshot(home, "resv-book-done");
        // `newReservations` leaves out the seeded bookings, so index 0 is the booking just made.
        JSONObject r = newReservations().getJSONObject(0);
        assertEquals(KORAMANGALA, r.getString("restId"));
        assertEquals("20:30 hrs", r.getString("slot"));
        assertEquals(4, r.getInt("guestcount"));
        assertEquals("Birthday dinner", r.getString("guestcomment"));
        assertEquals("919876543210", r.getString("guestphoneno"));
        // `reservedTime` is an ISO instant; `day(1, 20, 30)` is tomorrow at 20:30 local time, with
        // seconds and milliseconds zeroed, so the two must match to the millisecond.
        assertEquals(day(1, 20, 30).getTimeInMillis(), java.time.Instant.parse(r.getString("reservedTime")).toEpochMilli());
    }

    @Test
    public void preOrderWithTheBooking() throws Exception {
        HomeScreenActivity home = openForm("asha@example.com", "asha123", "Mumbai", "Bandra");
        pickDate(home, 1);
        row(home.findViewById(R.id.reserve_time_slots), 0).performClick(); // 19:00 hrs
        RecyclerView menu = home.findViewById(R.id.reserve_menu_list);
        waitFor("pre-order menu", () -> menu.getAdapter() != null && visible(home, R.id.reserve_menu_list));
        View paneer = row(menu, 0);
        assertEquals("Paneer Tikka", text(paneer, R.id.menu_title));
        choose(paneer.findViewById(R.id.spinner_count), 2);
        // Per-item price, then quantity times price: 2 × ₹240 = ₹480.
        assertEquals("₹240.00 | Total: ₹480.00", text(paneer, R.id.menu_cost));
        // Taxes on the items' ₹480, and the outlet's 10% pay-and-reserve discount off the items only.
        waitFor("grand total", () -> text(home, R.id.reserve_grand_total_text).equals("₹504.00"));
        ViewGroup taxes = home.findViewById(R.id.reserve_taxes_layout);
        // Worked numbers: VAT ₹24 is 5% of ₹480, service charge ₹48 is 10%, and the discount of
        // ₹48 is 10% of ₹480, so 480 + 24 + 48 − 48 = ₹504.
        assertEquals(3, taxes.getChildCount());
        assertEquals(" VAT ₹24.00", text(taxes.getChildAt(0), R.id.item_name) + " " + text(taxes.getChildAt(0), R.id.item_price));
        assertEquals(" Service Charge ₹48.00", text(taxes.getChildAt(1), R.id.item_name) + " " + text(taxes.getChildAt(1), R.id.item_price));
        assertEquals(" Pay and reserve discount (10%) - ₹48.00", text(taxes.getChildAt(2), R.id.item_name) + " " + text(taxes.getChildAt(2), R.id.item_price));
        ((ScrollView) home.findViewById(R.id.reserve_input_layout)).scrollTo(0, 10000);
        screenshot(home, "resv-preorder");
        // Unpaid (the Paytm stand-in's default): the form comes back and nothing is booked.
        home.findViewById(R.id.reserve_button).performClick();
        // With `testPays` at its default of false, the payment comes back unpaid: a toast appears,
        // the form returns and no reservation is added.
        waitFor("unpaid", () -> "Transaction Failed. Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(visible(home, R.id.reserve_input_layout));
        assertEquals(0, newReservations().length());
        // The payment attempt is recorded even though it failed, and it carries the discounted
        // ₹504.
        JSONObject paid = server.payments().getJSONObject(server.payments().length() - 1);
        assertEquals(504, paid.getDouble("amount"), 0.001);

        // The finally block restores the flag, so a failure here cannot leave later tests paying.
        PaytmPGService.testPays = true;
        try {
            reserve(home);
        } finally {
            PaytmPGService.testPays = false;
        }
        assertTrue(text(home, R.id.reserve_response_text).matches("Your table for 2 guests on .* at 7:00 PM has been booked."));
        JSONObject r = newReservations().getJSONObject(0), pre = r.getJSONObject("preOrderDetails");
        // The payment id written into the booking is exactly 20 digits.
        assertTrue(pre.getString("instaMojoPaymentId").matches("\\d{20}"));
        assertEquals(BANDRA, r.getString("restId"));
        assertEquals(1, r.getInt("rsrvStatus"));
        JSONArray items = pre.getJSONArray("items");
        assertEquals(1, items.length());
        assertEquals("Paneer Tikka", items.getJSONObject(0).getString("menuitem"));
        assertEquals(2, items.getJSONObject(0).getInt("quantity"));
        // `totalBill` 552 is 480 + 24 + 48 before the discount; `discBill` 504 is 552 − 48.
        assertEquals(552, pre.getDouble("totalBill"), 0.001);
        assertEquals(504, pre.getDouble("discBill"), 0.001);
        screenshot(home, "resv-preorder-paid");
        // The paid booking also appears in My reservations, with the same payment id.
        View listed = row(MyReservationsTest.openList(home), 0);
        assertEquals("Payment id: " + pre.getString("instaMojoPaymentId"), text(listed, R.id.future_rsrv_payment_id));
        screenshot(home, "resv-preorder-listed");
    }

    @Test
    public void alternateOutletsOfTheCity() throws Exception {
        // The alternate-outlet list is shown only while this flag is on; the finally block turns
        // it off again.
        FenviZaConstant.isAlternateFlowEnabled = true;
        try {
            HomeScreenActivity home = openForm("ravi@example.com", "ravi123", "Bengaluru", "Indiranagar");
            pickDate(home, 1);
            row(home.findViewById(R.id.reserve_time_slots), 5).performClick(); // 19:30 hrs
            // Indiranagar's guest list starts at 1, so position 1 is 2 guests.
            choose(home.findViewById(R.id.reserve_pax_spinner), 1);
            RecyclerView outlets = home.findViewById(R.id.alternate_outlets_list);
            assertTrue(visible(home, R.id.alternate_outlets_layout));
            // Two other outlets of the city are offered; row 1 is Koramangala, showing the 16
            // seats it has at 19:30.
            assertEquals(2, outlets.getAdapter().getItemCount());
            assertEquals("Spice Garden Koramangala", text(row(outlets, 1), R.id.restaurant_discount));
            assertEquals("(16 seats available)", text(row(outlets, 1), R.id.covers_available));
            row(outlets, 1).performClick();
            ((ScrollView) home.findViewById(R.id.reserve_input_layout)).scrollTo(0, 10000);
            screenshot(home, "resv-alternate");
            reserve(home);
            assertEquals("Thank you!", text(home, R.id.reserve_response_title));
            JSONObject r = newReservations().getJSONObject(0);
            // Picking the alternative moves the booking to Koramangala, with the slot kept and
            // `altDisc` 0.
            assertEquals(KORAMANGALA, r.getString("restId"));
            assertEquals("19:30 hrs", r.getString("slot"));
            assertEquals(0, r.getInt("altDisc"));
        } finally {
            FenviZaConstant.isAlternateFlowEnabled = false;
        }
    }

    /** Holidays, free seats against the guest count, full slots and the duplicate question. */
    @Test
    public void slotsGuestsHolidaysAndDuplicates() throws Exception {
        HomeScreenActivity home = openForm("asha@example.com", "asha123", "Bengaluru", "Indiranagar");
        Spinner pax = home.findViewById(R.id.reserve_pax_spinner);
        // Indiranagar offers 1 to 99 guests.
        assertEquals("1", pax.getAdapter().getItem(0));
        assertEquals("99", pax.getAdapter().getItem(pax.getAdapter().getCount() - 1));
        String today = text(home, R.id.reserve_date_text);
        pickDate(home, 12); // a holiday of the outlet
        assertEquals("The restaurant is closed on this date.", ShadowToast.getTextOfLatestToast());
        // A refused holiday leaves the form's date as it was.
        assertEquals(today, text(home, R.id.reserve_date_text));

        pickDate(home, 3); // 20 of the 24 seats at 20:00 are taken; Asha has one of those tables
        assertEquals("4 free", slotText(home, 6));
        row(home.findViewById(R.id.reserve_time_slots), 6).performClick();
        // Position 4 of a list starting at 1 is 5 guests, one more than the 4 free seats, so the
        // status warns at once.
        choose(pax, 4);
        assertEquals("Only 4 seats left at this time.", text(home, R.id.reserve_slot_status_text));
        // Pressing Reserve anyway is refused with the same text as a toast, and the form stays.
        home.findViewById(R.id.reserve_button).performClick();
        waitFor("refused", () -> visible(home, R.id.reserve_input_layout));
        assertEquals("Only 4 seats left at this time.", ShadowToast.getTextOfLatestToast());

        // Position 3 is 4 guests, which fits; `reserve` now stops at the duplicate question,
        // because this user already has a table at 20:00 that day.
        choose(pax, 3);
        reserve(home);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining the question books nothing and returns to the form.
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor("form again", () -> visible(home, R.id.reserve_input_layout));
        assertEquals(0, newReservations().length());
        reserve(home);
        question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) question.findViewById(android.R.id.message)).getText().toString()
                .startsWith("You already have a table for 4 at 20:00"));
        // Accepting books the table, and the booking's comment is prefixed with "Additional
        // booking.".
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("booked", () -> visible(home, R.id.reserve_response_layout));
        assertEquals("Thank you!", text(home, R.id.reserve_response_title));
        JSONObject r = newReservations().getJSONObject(0);
        assertEquals(4, r.getInt("guestcount"));
        assertTrue(r.getString("guestcomment").startsWith("Additional booking."));

        home.findViewById(R.id.reserve_response_button).performClick();
        // The 20 taken seats plus this booking's 4 use all 24, so after going back to the form the
        // 20:00 slot reads "Full".
        waitFor("form again", () -> visible(home, R.id.reserve_input_layout) && slotText(home, 6).equals("Full"));
        screenshot(home, "resv-full-slot");
        row(home.findViewById(R.id.reserve_time_slots), 6).performClick();
        // A full slot cannot be chosen: a toast explains why and no slot stays selected.
        assertEquals("This time slot is full. Please pick another.", ShadowToast.getTextOfLatestToast());
        assertEquals("Please select a time slot.", text(home, R.id.reserve_slot_status_text));
    }

    /** Pay and reserve: guests up to the outlet's limit, and no more items than that limit. */
    @Test
    public void preOrderLimits() throws Exception {
        HomeScreenActivity home = openForm("ravi@example.com", "ravi123", "Mumbai", "Bandra");
        Spinner pax = home.findViewById(R.id.reserve_pax_spinner);
        // Bandra's pay-and-reserve guest list runs from 2 to 6, which is 5 entries.
        assertEquals(5, pax.getAdapter().getCount()); // 2 to 6
        assertEquals("6", pax.getAdapter().getItem(4));
        pickDate(home, 1);
        row(home.findViewById(R.id.reserve_time_slots), 1).performClick();
        RecyclerView menu = home.findViewById(R.id.reserve_menu_list);
        waitFor("pre-order menu", () -> menu.getAdapter() != null && visible(home, R.id.reserve_menu_list));
        Spinner first = row(menu, 0).findViewById(R.id.spinner_count), second = row(menu, 1).findViewById(R.id.spinner_count);
        // Spinner positions equal quantities here, so 4 + 3 = 7 items is over the limit of 6:
        // Reserve is disabled and the error shows.
        choose(first, 4);
        choose(second, 3);
        assertFalse(home.findViewById(R.id.reserve_button).isEnabled());
        assertEquals("You can pre-order at most 6 items.", text(home, R.id.reserve_menu_error_text));
        // 4 + 2 = 6 is within the limit, so Reserve is enabled again and the error is hidden.
        choose(second, 2);
        assertTrue(home.findViewById(R.id.reserve_button).isEnabled());
        assertFalse(visible(home, R.id.reserve_menu_error_text));
    }
}
