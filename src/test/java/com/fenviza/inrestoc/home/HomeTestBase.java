package com.fenviza.inrestoc.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenviza.inrestoc.AppTestBase;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.loginriblet.LoginMainActivity;
import com.google.android.material.navigation.NavigationView;
import com.razorpay.Checkout;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;

/** The home screen from the app's start, its drawer and its outlet picker. */
@Config(shadows = {FixedGeocoder.class, HomeTestBase.QuietRazorpay.class}, instrumentedPackages = "com.razorpay")
abstract class HomeTestBase extends AppTestBase {

    /** Razorpay's clearUserData (run when the cart closes) fails on the JVM inside the SDK's error reporting. */
    @Implements(value = Checkout.class, isInAndroidSdk = false)
    public static class QuietRazorpay {
        @Implementation
        protected static void clearUserData(Context context) {
        }
    }

    /** Signs in on the login screen, which also stores the customer, and returns the home screen. */
    static HomeScreenActivity signIn(String email, String password) {
        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email_id)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_btn).performClick();
        Intent[] next = {null};
        waitFor("home screen started", () -> {
            for (Intent i; next[0] == null && (i = shadowOf(login).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && HomeScreenActivity.class.getName().equals(i.getComponent().getClassName())) next[0] = i;
            return next[0] != null;
        });
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, next[0]).setup().get();
        waitFor("home screen", () -> shown(home) != null && shown(home).getView() != null);
        return home;
    }

    static void openSection(HomeScreenActivity home, int itemId) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        later(0);
    }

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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment shown(HomeScreenActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static String title(HomeScreenActivity home) {
        return String.valueOf(home.getSupportActionBar().getTitle());
    }

    static String subtitle(HomeScreenActivity home) {
        return String.valueOf(home.getSupportActionBar().getSubtitle());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
