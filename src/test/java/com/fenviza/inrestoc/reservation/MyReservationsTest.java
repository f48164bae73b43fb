/*
 * Checks the My reservations list for the Bandra outlet and the cancel flow from it. `book` seeds
 * bookings by posting straight to the server under the user's session cookie, so the app finds
 * them when `openList` opens the drawer section. `cancel` opens a row's cancel dialog, and
 * `confirm` picks a reason and waits for the result toast with the list reloaded. Because that
 * wait only checks that some toast exists, the tests reset the toast record before calling
 * `confirm`. `reservation` then reads a booking back from the server by its id.
 */
package com.fenviza.inrestoc.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.FutureReservationFragment;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My reservations from the drawer: the list for an outlet, and cancelling one. */
public class MyReservationsTest extends ReservationTestBase {

    /**
     * Bandra's restaurant id, used both for seeding and for the server-side cancel.
     */
    static final String BANDRA = "5d3084f6fa53135b87b07b4b";

    /** Books at Bandra for Asha straight at the stand-in, as her other phone would. */
    JSONObject book(String cookie, int days, int hour, int guests, int status, JSONObject preOrder) throws Exception {
        // `reservedTime` is epoch milliseconds from `day`, on the hour; `rsrvStatus` is passed
        // through unchanged, so a test can seed confirmed, pending or waitlisted bookings.
        JSONObject body = new JSONObject().put("restId", BANDRA).put("guestcount", guests).put("guestcomment", "")
                .put("reservedTime", day(days, hour, 0).getTimeInMillis()).put("src", 3).put("rsrvStatus", status);
        if (preOrder != null) body.put("preOrderDetails", preOrder);
        JSONObject answer = serverPost("/admin/addRsrvExt", cookie, body);
        // The whole answer is the failure message, so a refused seed shows the server's reason.
        assertEquals(answer.toString(), 1, answer.getInt("status"));
        // The answer carries the new booking's `_id`, which the tests keep to read it back later.
        return answer;
    }

    /**
     * Also used by the booking test to find a just-paid booking.
     */
    static RecyclerView openList(HomeScreenActivity home) {
        openSection(home, R.id.nav_item_my_reservations);
        pickOutlet(home, "Mumbai", "Bandra");
        waitFor("my reservations", () -> shown(home) instanceof FutureReservationFragment && visible(home, R.id.future_rsrv_list));
        return home.findViewById(R.id.future_rsrv_list);
    }

    /**
     * Returns the latest dialog, which is only the cancel dialog when the app opens one; for a
     * refused row it is whatever dialog was shown last.
     */
    static Dialog cancel(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.future_rsrv_cancel_text).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static void confirm(HomeScreenActivity home, Dialog dialog, int reason) {
        ListView reasons = dialog.findViewById(R.id.delete_reasons_list);
        // The reason at the given position is clicked through the adapter's own row view.
        reasons.performItemClick(reasons.getAdapter().getView(reason, null, reasons), reason, reason);
        dialog.findViewById(R.id.delete_rsrv_dialog_confirmation).performClick();
        // The wait passes on any non-null toast once the progress bar is hidden, which is why
        // callers reset the toast record first.
        waitFor("list again", () -> ShadowToast.getTextOfLatestToast() != null && !visible(home, R.id.future_rsrv_progress_bar));
    }

    @Test
    public void listStatusesPreOrdersAndCancel() throws Exception {
        String cookie = serverLogin("asha@example.com", "asha123");
        JSONObject paneer = new JSONObject().put("menuitem", "Paneer Tikka").put("_id", "5f1e00000000000000001001").put("cost", 240).put("quantity", 2);
        // A confirmed, prepaid booking in two days at 19:00 for 2 guests, paying the discounted
        // ₹504.
        book(cookie, 2, 19, 2, 1, new JSONObject().put("items", new JSONArray().put(paneer))
                .put("totalBill", 552).put("discBill", 504).put("instaMojoPaymentId", "pay_7Q2"));
        // The pending booking's id is kept, to check its cancel record afterwards.
        String pending = book(cookie, 4, 20, 3, 0, null).getString("_id");
        book(cookie, 6, 21, 4, 2, null);

        HomeScreenActivity home = signIn("asha@example.com", "asha123");
        RecyclerView list = openList(home);
        assertEquals(3, list.getAdapter().getItemCount());
        // Expected rows in date order: statuses 1, 0 and 2 show as Confirmed, Pending and
        // Waitlisted, and hours 19, 20 and 21 as 7, 8 and 9 PM.
        String[][] rows = {{"2", "7:00 PM", "Confirmed"}, {"3", "8:00 PM", "Pending"}, {"4", "9:00 PM", "Waitlisted"}};
        for (int i = 0; i < 3; i++) {
            View r = row(list, i);
            assertEquals(rows[i][0], text(r, R.id.future_rsrv_pax_count));
            assertEquals(rows[i][1], text(r, R.id.future_rsrv_time_text));
            assertEquals(rows[i][2], text(r, R.id.future_rsrv_status_text));
            // Only the first row, the prepaid one, shows payment details.
            assertEquals(i == 0, r.findViewById(R.id.future_rsrv_prepaid_details_layout).isShown());
        }
        View prepaid = row(list, 0);
        // The prepaid amount shown is `discBill`, not `totalBill`.
        assertEquals("Prepaid: ₹504.00", text(prepaid, R.id.future_rsrv_prepaid_amount));
        assertEquals("Payment id: pay_7Q2", text(prepaid, R.id.future_rsrv_payment_id));
        // Tapping the row lists the ordered items; 2 × ₹240 gives the ₹480.00 line.
        prepaid.performClick();
        ViewGroup items = prepaid.findViewById(R.id.future_rsrv_prepaid_order_items_layout);
        assertEquals("Paneer Tikka x2 ₹480.00", text(items.getChildAt(0), R.id.menu_item_name) + " "
                + text(items.getChildAt(0), R.id.menu_item_quantity) + " " + text(items.getChildAt(0), R.id.menu_item_cost));
        screenshot(home, "resv-mine");

        cancel(list, 0);
        // A prepaid booking is refused with a toast, and no cancel dialog is opened.
        assertEquals("A prepaid reservation cannot be cancelled here.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Cancels the pending row 1 with the reason at position 1.
        confirm(home, cancel(list, 1), 1);
        assertEquals("Your reservation has been cancelled.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getItemCount());
        screenshot(home, "resv-mine-cancelled");
        JSONObject gone = reservation(pending);
        // A cancelled booking gets status −1, a pending-cancel source and the reason appended to
        // its comment after " : ".
        assertEquals(-1, gone.getInt("rsrvStatus"));
        assertEquals(3, gone.getInt("rsrvPendCancelSrc"));
        assertTrue(gone.getString("guestcomment").endsWith(" : Booked by mistake"));
    }

    /** The free-text reason, an empty list, and a cancel the outlet no longer accepts. */
    @Test
    public void cancelReasonsAndRefusals() throws Exception {
        String cookie = serverLogin("asha@example.com", "asha123");
        String first = book(cookie, 1, 20, 2, 1, null).getString("_id");
        String second = book(cookie, 2, 20, 2, 0, null).getString("_id");
        HomeScreenActivity home = signIn("asha@example.com", "asha123");
        RecyclerView list = openList(home);

        Dialog dialog = cancel(list, 0);
        ListView reasons = dialog.findViewById(R.id.delete_reasons_list);
        // The last reason in the list is the free-text one.
        int other = reasons.getAdapter().getCount() - 1;
        reasons.performItemClick(reasons.getAdapter().getView(other, null, reasons), other, other);
        ((EditText) dialog.findViewById(R.id.other_reason_comments)).setText("Flight delayed");
        dialog.findViewById(R.id.delete_rsrv_dialog_confirmation).performClick();
        // Waits until only the second booking is left in the list.
        waitFor("cancelled", () -> list.getAdapter().getItemCount() == 1 && visible(home, R.id.future_rsrv_list));
        assertTrue(reservation(first).getString("guestcomment").endsWith(" : Flight delayed"));
        // The first booking was confirmed, so its source is written to `rsrvCnfCancelSrc` rather
        // than the pending field.
        assertEquals(3, reservation(first).getInt("rsrvCnfCancelSrc"));

        // Cancelled from another phone meanwhile: the outlet refuses, the list drops it.
        serverPost("/admin/removefromreservationlistext", cookie, new JSONObject().put("itemId", second).put("restId", BANDRA));
        ShadowToast.reset();
        confirm(home, cancel(list, 0), 0);
        assertEquals("Your reservation could not be cancelled.", ShadowToast.getTextOfLatestToast());
        // The refused row is dropped anyway, leaving the empty-list text.
        assertEquals("You have no upcoming reservations.", text(home, R.id.future_rsrv_progress_text));
    }

    /**
     * Linear search of all server reservations by `_id`; an unknown id fails the test with an
     * AssertionError.
     */
    JSONObject reservation(String id) throws Exception {
        JSONArray all = server.reservations();
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("_id").equals(id)) return all.getJSONObject(i);
        throw new AssertionError("no reservation " + id);
    }
}
