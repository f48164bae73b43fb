/*
 * Checks the user timeline screen. items walks every adapter position, asserts that year headers
 * strictly descend and that every item follows a header, and collects each item's type label with
 * its pax when shown. The first test toggles the filter buttons, which combine as a union, then
 * posts feedback straight to the server and triggers a refresh through the layout's listener. The
 * second test feeds a parsed JSON answer into UserTimelineModel.sortData and records what its
 * observer receives.
 */
package com.fenviza.inrestoc.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.UserTimelineFragment;
import com.fenviza.inrestoc.usertimeline.data.UserTimeline;
import com.fenviza.inrestoc.usertimeline.model.UserTimelineModel;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Timeline: visits, orders and feedback by year, newest first, with local filters and pull to refresh. */
public class TimelineTest extends ProfileTestBase {

    /** The items shown (type label and pax), after checking each follows a year header, years newest first. */
    static List<String> items(HomeScreenActivity home) {
        RecyclerView list = home.findViewById(R.id.user_timeline_list);
        List<String> items = new ArrayList<>();
        // Starting at MAX_VALUE lets the first header pass the descending check and flags an item
        // that appears before any header.
        int lastYear = Integer.MAX_VALUE;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The copy is effectively final, as the waitFor lambda requires.
            int p = i;
            list.scrollToPosition(p);
            waitFor("row " + p, () -> list.findViewHolderForAdapterPosition(p) != null);
            View row = list.findViewHolderForAdapterPosition(p).itemView;
            // A row counts as a year header when its year layout is visible; any other row is an
            // item.
            if (row.findViewById(R.id.timeline_year_layout).getVisibility() == View.VISIBLE) {
                int year = Integer.parseInt(text(row, R.id.timeline_year));
                // The comparison is strict, so a repeated year header fails as well as an older
                // one.
                assertTrue("years newest first", year < lastYear);
                lastYear = year;
            } else {
                assertTrue("an item before any year header", lastYear != Integer.MAX_VALUE);
                View pax = row.findViewById(R.id.timeline_pax_count);
                // The pax text is appended only when shown, giving "Reservation Pax: 4" but plain
                // "Take Away".
                items.add(text(row, R.id.timeline_type_text) + (pax.getVisibility() == View.VISIBLE ? " " + text(row, R.id.timeline_pax_count) : ""));
            }
        }
        return items;
    }

    static void tap(HomeScreenActivity home, int filter) {
        // The idle call after the click lets the list re-filter before it is read.
        home.findViewById(filter).performClick();
        idle();
    }

    @Test
    public void timelineShowsVisitsByYearFiltersThemAndRefreshes() throws Exception {
        HomeScreenActivity home = signIn("asha@example.com", "asha123");
        openSection(home, R.id.nav_item_timeline);
        // An enabled filter button is taken as the sign that the timeline has loaded.
        waitFor("timeline", () -> shown(home) instanceof UserTimelineFragment
                && home.findViewById(R.id.rsrv_button_filter).isEnabled());
        assertEquals("Total Visits: 1", text(root(home), R.id.total_visits));
        assertEquals("App Visits: 1", text(root(home), R.id.app_visits));
        assertEquals("[Reservation Pax: 4, Take Away, Home Delivery, Feedback, Reservation Pax: 2, Reservation Pax: 3]",
                items(home).toString());
        screenshot(home, "prof-timeline");

        // Turning on only the reservation filter leaves the three reservations.
        tap(home, R.id.rsrv_button_filter);
        assertEquals("[Reservation Pax: 4, Reservation Pax: 2, Reservation Pax: 3]", items(home).toString());
        tap(home, R.id.fb_button_filter);
        // Adding the feedback filter shows the union of both kinds, in timeline order.
        assertEquals("[Reservation Pax: 4, Feedback, Reservation Pax: 2, Reservation Pax: 3]", items(home).toString());
        tap(home, R.id.rsrv_button_filter);
        // Turning reservations back off leaves only the feedback.
        assertEquals("[Feedback]", items(home).toString());
        tap(home, R.id.fb_button_filter);
        tap(home, R.id.walkin_button_filter);
        // This customer has no walk-ins, so the walk-in filter alone shows nothing.
        assertEquals("[]", items(home).toString());
        screenshot(home, "prof-timeline-walkins");

        // Feedback given meanwhile (at the outlet's tablet) shows after a pull to refresh, unfiltered.
        serverPost("asha@example.com", "asha123", "/admin/dynamicaddfeedbackext", new JSONObject()
                .put("restId", "5d3084f6fa53135b87b07b4b").put("type", 2).put("name", "Asha Rao").put("phNo", "919876543210")
                .put("cmt", "Lovely prawns").put("group", new org.json.JSONArray().put(new JSONObject().put("key", "Food").put("value", 5))));
        SwipeRefreshLayout refresh = home.findViewById(R.id.user_timeline_refresh_layout);
        // The refresh listener is read by reflection from the private field mListener and called
        // directly, as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitFor("refreshed", () -> home.findViewById(R.id.rsrv_button_filter).isEnabled());
        // After the refresh the walk-in filter is no longer active, and all seven items are
        // listed, with the new Feedback second.
        assertFalse(home.findViewById(R.id.walkin_button_filter).isActivated());
        assertEquals("[Reservation Pax: 4, Feedback, Take Away, Home Delivery, Feedback, Reservation Pax: 2, Reservation Pax: 3]",
                items(home).toString());
    }

    @Test
    public void yearsComeNewestFirstWhateverTheOrderOfVisitsAndFeedback() throws Exception {
        // Visits come before feedback in the answer; here the visits are a year older.
        JSONObject answer = new JSONObject("{\"q\":["
                + "{\"_id\":\"v1\",\"type\":1,\"status\":2,\"src\":3,\"reservedTime\":\"2024-03-10T12:00:00.000Z\",\"guestcount\":2},"
                + "{\"_id\":\"v2\",\"type\":0,\"status\":2,\"src\":10,\"reservedTime\":\"2024-11-02T18:30:00.000Z\",\"guestcount\":4}],"
                + "\"fb\":[{\"_id\":\"f1\",\"cmt\":\"Good\",\"regtime\":\"2025-05-01T10:00:00.000Z\",\"type\":2,\"overallRating\":4}]}");
        List<Object> shown = new ArrayList<>();
        UserTimelineModel model = new UserTimelineModel(FenviZaApplication.getInstance());
        // Each notification carries the rows as the Message's obj.
        model.addObserver((o, message) -> shown.addAll((List<?>) ((Message) message).obj));
        // The list is read straight after sortData with no idle, so the observer must be notified
        // during the call.
        model.sortData(FenviZaJSONParser.parseUserTimelineResponse(answer));
        List<String> ids = new ArrayList<>();
        // A row is either a UserTimeline item, recorded by id, or a year header, recorded by its
        // string value.
        for (Object row : shown) ids.add(row instanceof UserTimeline ? ((UserTimeline) row).getId() : String.valueOf(row));
        // The 2025 feedback comes first although the answer lists visits before feedback; within
        // 2024, the November visit v2 comes before the March visit v1.
        assertEquals("[2025, f1, 2024, v2, v1]", ids.toString());
    }
}
