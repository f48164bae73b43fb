package com.fenviza.inrestoc.reservation;

import android.app.DatePickerDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenviza.inrestoc.AppTestBase;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

/** Moves through the app as a user does: the login screen, the drawer, the outlet picker, lists. */
abstract class ReservationTestBase extends AppTestBase {

    /** In the outlet picker: the city from the city list, then the outlet by name. */
    static void pickOutlet(HomeScreenActivity home, String city, String outlet) {
        waitFor("outlet list", () -> visible(home, R.id.delivery_outlet_listview));
        ExpandableListView cities = home.findViewById(R.id.city_list_view);
        ExpandableListAdapter ca = cities.getExpandableListAdapter();
        @SuppressWarnings("unchecked") int c = ((List<String>) ca.getChild(0, 0)).indexOf(city);
        cities.expandGroup(0);
        int flat = cities.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, c));
        cities.performItemClick(ca.getChildView(0, c, false, null, cities), flat, c);
        ListView list = home.findViewById(R.id.delivery_outlet_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.textTitle)).getText().toString().contains(outlet)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no outlet " + outlet + " in " + city);
    }

    /** Opens the date picker of the booking form and picks the day so many days from today. */
    static void pickDate(HomeScreenActivity home, int daysFromToday) {
        home.findViewById(R.id.reserve_date_text).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = day(daysFromToday, 0, 0);
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor("slots of the day", () -> !text(home, R.id.reserve_slot_status_text).startsWith("Checking"));
    }

    static Calendar day(int daysFromToday, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** The row of a RecyclerView once the window is laid out. */
    static View row(RecyclerView list, int position) {
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void layOut(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
    }

    /** Picks a value of a spinner; the app hears of it once the window is laid out again. */
    static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        layOut(spinner);
        idle();
    }

    /** Touches the row as a finger does (for lists that watch touches rather than clicks). */
    static void touchRow(RecyclerView list, int position) {
        View r = row(list, position);
        float x = r.getLeft() + r.getWidth() / 2f, y = r.getTop() + r.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static boolean visible(HomeScreenActivity home, int id) {
        View v = home.findViewById(id);
        return v != null && v.isShown();
    }

    /** The stand-in's reservations made since the test began (the seed has five). */
    JSONArray newReservations() throws Exception {
        JSONArray all = server.reservations(), out = new JSONArray();
        for (int i = 5; i < all.length(); i++) out.put(all.get(i));
        return out;
    }

    /** Posts to the stand-in with a user's session, as another phone of that user would. */
    JSONObject serverPost(String path, String cookie, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", cookie);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
