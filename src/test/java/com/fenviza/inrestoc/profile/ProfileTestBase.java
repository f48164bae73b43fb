package com.fenviza.inrestoc.profile;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.fenviza.inrestoc.AppTestBase;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The app from its start: the login form, then the drawer, the outlet picker and the screens. */
abstract class ProfileTestBase extends AppTestBase {

    /** A drawer section of an outlet: the drawer item, then the outlet in the picker (start city Bengaluru). */
    static void openForOutlet(HomeScreenActivity home, int itemId, String outlet) {
        openSection(home, itemId);
        waitFor("outlet list", () -> {
            ListView l = home.findViewById(R.id.delivery_outlet_listview);
            return l != null && l.isShown() && l.getChildCount() > 0;
        });
        ListView list = home.findViewById(R.id.delivery_outlet_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.textTitle).contains(outlet)) {
                list.performItemClick(list.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no outlet " + outlet);
    }

    /** Taps smiley number `rating` (1-5) in the feedback row titled `title`, scrolling to it. */
    static void rate(HomeScreenActivity home, String title, int rating) {
        ListView list = home.findViewById(R.id.feedback_list);
        for (int p = 0; p < list.getCount(); p++) {
            list.setSelection(p);
            idle();
            View row = list.getChildAt(p - list.getFirstVisiblePosition());
            if (row != null && text(row, R.id.rating_title).equals(title)) {
                GridView grid = row.findViewById(R.id.rating_grid);
                grid.performItemClick(grid.getChildAt(rating - 1), rating - 1, 0);
                idle();
                return;
            }
        }
        throw new AssertionError("no rating row " + title);
    }

    static View root(HomeScreenActivity home) {
        return home.getWindow().getDecorView();
    }

    static boolean visible(View root, int id) {
        View v = root.findViewById(id);
        return v != null && v.isShown();
    }

    /** POSTs as another device of the same user would (a fresh session), e.g. feedback given at the outlet. */
    void serverPost(String user, String password, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", serverLogin(user, password));
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        if (c.getResponseCode() != 200) throw new AssertionError(path + " refused: " + c.getResponseCode());
    }
}
