/*
 * Opens the reviews screen for the Indiranagar outlet, reads RecyclerView rows by adapter position
 * after scrolling to them, and taps the load-more button in the last row to fetch the next page.
 * The first test checks a page of ten, a second page that brings the total to 13, and one review's
 * category popup. The second test checks that the list stops growing after its last page, and that
 * Reviews.getRegTime turns an ISO UTC timestamp into age text.
 */
package com.fenviza.inrestoc.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.ReviewsFragment;
import com.fenviza.inrestoc.reviews.controller.Reviews;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Reviews: the outlet's reviews ten at a time, newest first, with each review's category ratings. */
public class ReviewsTest extends ProfileTestBase {

    static RecyclerView openReviews(HomeScreenActivity home) {
        openForOutlet(home, R.id.nav_item_reviews, "Indiranagar");
        // Both the fragment and a shown list are required before rows are read.
        waitFor("reviews", () -> shown(home) instanceof ReviewsFragment && visible(root(home), R.id.reviews_listView));
        return home.findViewById(R.id.reviews_listView);
    }

    static View row(RecyclerView list, int position) {
        // A RecyclerView binds holders only for laid-out positions, so the row is scrolled into
        // view and polled until its holder exists.
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void loadMore(RecyclerView list) {
        int last = list.getAdapter().getItemCount() - 1;
        // The load-more button sits inside the last row, and it must be visible before it is
        // tapped.
        View more = row(list, last).findViewById(R.id.loadMoreButton);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
    }

    @Test
    public void reviewsComeInPagesAndShowTheirCategoryRatings() throws Exception {
        HomeScreenActivity home = signIn("asha@example.com", "asha123");
        RecyclerView list = openReviews(home);
        assertEquals(10, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Kiran M", text(first, R.id.customerName));
        assertEquals("today", text(first, R.id.day));
        assertEquals("4.5", text(first, R.id.rating));
        // The first row's button is GONE here; only the last row shows it.
        assertEquals(View.GONE, first.findViewById(R.id.loadMoreButton).getVisibility());
        screenshot(home, "prof-reviews");

        loadMore(list);
        // The second page adds three reviews: 10 + 3 = 13.
        waitFor("second page", () -> list.getAdapter().getItemCount() == 13);
        View last = row(list, 12);
        assertEquals("Maya D", text(last, R.id.customerName));
        assertEquals("a month ago", text(last, R.id.day));
        last.findViewById(R.id.textView).performClick();
        // Tapping the review text opens a dialog, which is read back as the latest dialog.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("2.7", text(popup.getWindow().getDecorView(), R.id.avg));
        GridView grid = popup.findViewById(R.id.gridView);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built straight from the adapter with a null convertView, so every
            // category is read whatever the grid's layout.
            View cell = grid.getAdapter().getView(i, null, grid);
            shown.append(text(cell, R.id.rName)).append('=').append(text(cell, R.id.rValue)).append(' ');
        }
        assertEquals("Food=2 Service=3 Ambience=4 ", shown.toString());
    }

    @Test
    public void theListEndsAfterTheLastPageAndDatesReadAsAges() throws Exception {
        HomeScreenActivity home = signIn("ravi@example.com", "ravi123");
        RecyclerView list = openReviews(home);
        loadMore(list);
        waitFor("second page", () -> list.getAdapter().getItemCount() == 13);
        // A second load-more adds nothing, so the count stays 13 once the progress bar is gone.
        loadMore(list);
        waitFor("no more", () -> !visible(root(home), R.id.loadMoreProgressbar));
        assertEquals(13, list.getAdapter().getItemCount());
        // After the last page, the last row no longer shows a load-more button.
        assertFalse(row(list, 12).findViewById(R.id.loadMoreButton).isShown());

        // The literal 'Z' together with the UTC zone produces timestamps such as
        // "2025-05-01T10:00:00.000Z".
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // One day is 24 × 3600 × 1000 = 86,400,000 ms.
        long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
        String[] expected = {"1 day ago", "30 days ago", "a month ago", "2 months ago", "12 months ago", "a year ago", "2 years ago"};
        // The ages in days pair by index with the expected text, showing the bounds: 30 days still
        // reads in days and 31 reads "a month ago"; 389 days reads "12 months ago" and 390 reads
        // "a year ago".
        long[] ages = {1, 30, 31, 60, 389, 390, 730};
        for (int i = 0; i < ages.length; i++) {
            Reviews r = new Reviews();
            // The extra hour makes each review slightly more than its whole number of days old.
            r.setRegTime(iso.format(new Date(now - ages[i] * day - 3600_000L)));
            assertEquals(expected[i], r.getRegTime());
        }
    }
}
