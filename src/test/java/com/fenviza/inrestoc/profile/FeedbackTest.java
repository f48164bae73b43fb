/*
 * Drives the feedback screen from sign-in through the outlet picker, rates categories by tapping
 * smileys, submits, and checks both the screen and the newest feedback record held by the test
 * server. openFeedback waits until the list holds its three starting category rows, so later rate
 * calls can find them. lastFeedback reads only the last stored entry, so each test inspects just
 * what it sent. The second test checks the order of validation: missing ratings are reported
 * first, then a required comment for a low average, and the server receives nothing until both
 * pass.
 */
package com.fenviza.inrestoc.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.FeedbackFragment;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.HomeScreenFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Feedback: the outlet's categories rated with smileys, sent with the customer, then thanked. */
public class FeedbackTest extends ProfileTestBase {

    /**
     * Waits for both the FeedbackFragment and a row count of exactly 3, the top-level categories
     * before any sub-question rows open.
     */
    static HomeScreenActivity openFeedback(String user, String password) {
        HomeScreenActivity home = signIn(user, password);
        openForOutlet(home, R.id.nav_item_feedback, "Indiranagar");
        waitFor("feedback questions", () -> shown(home) instanceof FeedbackFragment
                && ((ListView) home.findViewById(R.id.feedback_list)).getCount() == 3);
        return home;
    }

    /**
     * Counts every list entry, including rows opened by low ratings, e.g. 3 category rows plus 3
     * sub-question rows gives 6.
     */
    static int rows(HomeScreenActivity home) {
        return ((ListView) home.findViewById(R.id.feedback_list)).getCount();
    }

    /**
     * Takes the last element; an empty array means index -1, which makes getJSONObject throw a
     * JSONException.
     */
    static JSONObject lastFeedback(org.json.JSONArray all) throws Exception {
        return all.getJSONObject(all.length() - 1);
    }

    @Test
    public void ratedFeedbackIsSentWithTheCustomerAndThanked() throws Exception {
        HomeScreenActivity home = openFeedback("asha@example.com", "asha123");
        // Name and phone are prefilled from the stored customer, and the phone is shown without
        // the "91" that is sent.
        assertEquals("Asha Rao", text(root(home), R.id.customer_name));
        assertEquals("9876543210", text(root(home), R.id.customer_phone));
        rate(home, "Food", 5);
        // Service at 2 is within the threshold, so its sub-question rows open; Speed and Courtesy
        // are rated next and are sent under Service in "details".
        rate(home, "Service", 2);
        rate(home, "Speed", 1);
        rate(home, "Courtesy", 3);
        rate(home, "Ambience", 2);
        screenshot(home, "prof-feedback-rated");
        // An average of exactly 3 needs no comment.
        home.findViewById(R.id.submit).performClick();
        waitFor("thank-you panel", () -> visible(root(home), R.id.fb_response_layout));
        // The average (5 + 2 + 2) / 3 = 3 gets happy_text, while the second test's lower average
        // gets sad_text.
        assertEquals(home.getString(R.string.happy_text), text(root(home), R.id.fb_response_text));
        screenshot(home, "prof-feedback-thanks");

        JSONObject sent = lastFeedback(server.feedback());
        assertEquals("Asha Rao", sent.getString("name"));
        // The number is sent with "91" in front: 9876543210 becomes 919876543210.
        assertEquals("919876543210", sent.getString("phNo"));
        assertEquals("asha@example.com", sent.getString("email"));
        // Only top-level categories appear here, in list order; the Speed and Courtesy values are
        // left out.
        assertEquals("[{\"key\":\"Food\",\"value\":5},{\"key\":\"Service\",\"value\":2},{\"key\":\"Ambience\",\"value\":2}]",
                sent.getJSONArray("dynamicfeedbackq").toString());
        // Sub-question values are grouped under their parent in row order: Speed 1, then Courtesy
        // 3.
        assertEquals("[1,3]", sent.getJSONObject("details").getJSONArray("Service").toString());

        // Closing the thank-you panel returns to the home screen fragment.
        home.findViewById(R.id.fb_close).performClick();
        idle();
        assertTrue(shown(home) instanceof HomeScreenFragment);
    }

    @Test
    public void everyCategoryIsNeededLowRatingsOpenQuestionsAndALowAverageNeedsAComment() throws Exception {
        HomeScreenActivity home = openFeedback("ravi@example.com", "ravi123");
        int stored = server.feedback().length();
        home.findViewById(R.id.submit).performClick();
        // With nothing rated, the toast names all three categories.
        assertEquals("Please rate Food / Service / Ambience", ShadowToast.getTextOfLatestToast());

        // The outlet's threshold (fbexp 2): a rating up to 2 opens the sub-questions, above it closes them.
        rate(home, "Food", 3);
        assertEquals(3, rows(home));
        rate(home, "Food", 2);
        // A Food rating of 2 inserts Food's three sub-question rows: 3 + 3 = 6.
        assertEquals(6, rows(home));
        rate(home, "Food", 4);
        // Moving back above the threshold removes those rows again.
        assertEquals(3, rows(home));
        rate(home, "Service", 1);
        // Service has two sub-questions: 3 + 2 = 5, and Food's rows stay closed.
        assertEquals(5, rows(home));
        home.findViewById(R.id.submit).performClick();
        // The toast now names only the category that is still unrated.
        assertEquals("Please rate Ambience", ShadowToast.getTextOfLatestToast());

        // (4 + 1 + 2) / 3 is below 3: a comment is required, blanks don't count.
        rate(home, "Ambience", 2);
        ((EditText) home.findViewById(R.id.customer_comments)).setText("   ");
        home.findViewById(R.id.submit).performClick();
        assertEquals(home.getString(R.string.comments_mandatory), ShadowToast.getTextOfLatestToast());
        assertEquals(stored, server.feedback().length());

        ((EditText) home.findViewById(R.id.customer_comments)).setText("Mains came cold");
        home.findViewById(R.id.submit).performClick();
        waitFor("thank-you panel", () -> visible(root(home), R.id.fb_response_layout));
        // The average 7 / 3, about 2.33, gets sad_text.
        assertEquals(home.getString(R.string.sad_text), text(root(home), R.id.fb_response_text));
        JSONObject sent = lastFeedback(server.feedback());
        assertEquals("Mains came cold", sent.getString("cmt"));
        // The name still comes from the stored customer, not from the form.
        assertEquals("Ravi Kumar", sent.getString("name"));
    }
}
