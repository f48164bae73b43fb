package com.fenviza.inrestoc.ordering;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkout from the app's start: signing in on the login screen (which stores the customer the
 * cart's order is made for), then the ordering path of OrderingTestBase to the cart.
 */
abstract class CheckoutTestBase extends OrderingTestBase {
    HomeScreenActivity home;

    /** Signs in on the login screen, as a user does, and keeps the home screen it opens. */
    HomeScreenActivity signInHome(String user, String password) {
        home = signIn(user, password);
        idle(300);
        return home;
    }

    /** Signed in: Place order, the outlet, Delivery to the locality, Order now; the menu. */
    HomeScreenActivity menu(String user, String outlet, String locality) {
        signInHome(user + "@example.com", user + "123");
        home.findViewById(R.id.place_order_button).performClick();
        waitFor("outlet list", () -> home.findViewById(R.id.delivery_outlet_listview) != null
                && home.findViewById(R.id.delivery_outlet_listview).isShown());
        pick(home.findViewById(R.id.delivery_outlet_listview), "Spice Garden " + outlet);
        waitFor("order types", () -> home.findViewById(R.id.homedel) != null && !home.findViewById(R.id.loading).isShown());
        Dialog later = chooseLocality(home, R.id.homedel, locality);
        if (later != null) later.findViewById(R.id.order_now).performClick();
        waitMenu(home, "Paneer Tikka");
        return home;
    }

    /** The user's cart at Indiranagar for delivery to the locality, with n × Paneer Tikka (₹240). */
    HomeScreenActivity cart(String user, String locality, int paneerTikkas) {
        menu(user, "Indiranagar", locality);
        add("Paneer Tikka", paneerTikkas);
        openCart(home);
        waitFor("bill", () -> {
            idle(100);
            return shown(R.id.grand_total_val).length() > 0;
        });
        return home;
    }

    /** Asha's cart for delivery to HAL 2nd Stage (no delivery charge from ₹300). */
    HomeScreenActivity cart(int paneerTikkas) {
        return cart("asha", "HAL 2nd Stage", paneerTikkas);
    }

    /** Taps ADD, then +, on the dish's card of the shown menu page, and lets the cart bar catch up. */
    void add(String dish, int n) {
        tap(home, dish, R.id.add_button);
        for (int i = 1; i < n; i++) tap(home, dish, R.id.add_menu);
        barSettled();
    }

    /** Runs the main looper until the menu's cart bar shows the same total for a while. */
    void barSettled() {
        String[] last = {""};
        int[] same = {0};
        waitFor("cart bar total", () -> {
            idle(100);
            String now = String.join(" ", texts(home.findViewById(R.id.bottom_layout)));
            same[0] = now.equals(last[0]) && now.contains("₹") ? same[0] + 1 : 0;
            last[0] = now;
            return same[0] >= 5;
        });
    }

    String shown(int id) {
        return text(home.getWindow().getDecorView(), id);
    }

    /** Types a code in the cart's promo field and taps Apply Code; returns the toast it gives. */
    String applyCode(String code) {
        ShadowToast.reset();
        ((EditText) home.findViewById(R.id.coupon_code)).setText(code);
        home.findViewById(R.id.apply_code).performClick();
        waitFor("coupon answer", () -> ShadowToast.getTextOfLatestToast() != null);
        idle(100);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The bill rows under the cart's sub-total: name, amount, name, amount, ... */
    List<String> bill() {
        return texts(home.findViewById(R.id.billing_layout));
    }

    /** Waits until the cart's grand total reads the amount (its bill is worked out off the main thread). */
    void waitTotal(String total) {
        waitText(home, R.id.grand_total_val, total);
    }

    /** The row of a saved address in the cart (its tap target). */
    View address(String label) {
        View v = find(home.findViewById(R.id.address_list), R.id.label, label);
        while (v != null && v.getId() != R.id.editContentLayout) v = (View) v.getParent();
        return v;
    }

    /** Taps a saved address in the cart and waits for it to be drawn selected. */
    void pickAddress(String label) {
        address(label).performClick();
        waitFor(label + " selected", () -> {
            idle(100);
            return isChecked(address(label).findViewById(R.id.address_selector));
        });
    }

    /** Scrolls the cart to the view with that id (for a screenshot). */
    void scrollCartTo(int id) {
        View v = home.findViewById(id);
        int y = 0;
        for (; !(v instanceof android.widget.ScrollView); v = (View) v.getParent()) y += v.getTop();
        v.scrollTo(0, y);
        idle(100);
    }

    static boolean isChecked(View image) {
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) image).getDrawable();
        return d != null && shadowOf(d).getCreatedFromResId() == R.drawable.checkbox_selected;
    }

    /** The newest order the stand-in stored. */
    JSONObject lastOrder() throws Exception {
        JSONArray orders = server.orders();
        return orders.getJSONObject(orders.length() - 1);
    }

    /** Taps Place order and waits for the app's answer: its success dialog or a toast. */
    void placeOrder() {
        ShadowToast.reset();
        home.findViewById(R.id.place_order).performClick();
        waitFor("order answer", () -> {
            idle(100);
            Dialog d = ShadowDialog.getLatestDialog();
            return ShadowToast.getTextOfLatestToast() != null
                    || d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains("Order Success !");
        });
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString().trim());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
