package com.fenviza.inrestoc.home;

import android.widget.ListView;

import com.fenviza.inrestoc.AppTestBase;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;

import org.robolectric.annotation.Config;

/** The home screen from the app's start, its drawer and its outlet picker. */
@Config(shadows = FixedGeocoder.class)
abstract class HomeTestBase extends AppTestBase {

    /** Taps the outlet in the outlet picker. */
    static void pickOutlet(HomeScreenActivity home, String outlet) {
        ListView list = home.findViewById(R.id.delivery_outlet_listview);
        waitFor("outlet list", () -> list.isShown() && list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.textTitle).equals(outlet)) {
                list.performItemClick(list.getChildAt(i), i, i);
                later(0);
                return;
            }
        }
        throw new AssertionError("no outlet " + outlet + " in the picker");
    }

    /** Lets the main looper run what is due within the next ms milliseconds. */
    static void later(long ms) {
        idle(ms);
        idle();
    }

    static String title(HomeScreenActivity home) {
        return String.valueOf(home.getSupportActionBar().getTitle());
    }

    static String subtitle(HomeScreenActivity home) {
        return String.valueOf(home.getSupportActionBar().getSubtitle());
    }
}
