package com.fenviza.inrestoc.ordering;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenviza.inrestoc.AppTestBase;
import com.fenviza.inrestoc.menu.view.MenuBaseUI;
import com.fenviza.inrestoc.menu.view.MenuFragment;
import com.fenviza.inrestoc.ordertypeselector.view.ChooseDeliveryBaseUI;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;


/** The ordering path from the home screen's "Place order" card: outlet, order type, locality, menu. */
abstract class OrderingTestBase extends AppTestBase {
    static final String INDIRANAGAR = "5d3084f6fa53135b87b07b49";

    /** The choices a new process starts without; static fields outlive a test under Robolectric. */
    @Before
    public void freshChoices() {
        ChooseDeliveryBaseUI.isCatering = false;
        MenuBaseUI.sOrderForLater = null;
        MenuBaseUI.itemPresentInCart = false;
        MenuFragment.snack = null;
    }

    /** Lets the home screen's own requests (banners) come back before the test moves on. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            idle(10);
            Thread.sleep(10);
        }
    }

    /** The shown TextView with that id and text under root, or null. */
    static View find(View root, int id, String text) {
        if (root.getId() == id && root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown())
            return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), id, text);
            if (v != null) return v;
        }
        return null;
    }

    /** The card (R.id.cv) around the shown name under root, or null. */
    static View card(View root, String title) {
        View v = find(root, R.id.name, title);
        while (v != null && v.getId() != R.id.cv) v = (View) v.getParent();
        return v;
    }

    static View menuCard(HomeScreenActivity home, String title) {
        return card(home.findViewById(R.id.pager_mt), title);
    }

    /** The row of a customization dialog that holds that option (its click target). */
    static View option(Dialog d, String name) {
        View v = find(d.getWindow().getDecorView(), R.id.cust_item_name, name);
        while (v.getTag(R.id.accept_but) == null) v = (View) v.getParent();
        return v;
    }

    static void selectTab(HomeScreenActivity home, String name) {
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (tabs.getTabAt(i).getText().toString().equalsIgnoreCase(name)) tabs.getTabAt(i).select();
        idle(500);
    }

    static void tap(HomeScreenActivity home, String title, int button) {
        waitFor(title, () -> menuCard(home, title) != null);
        menuCard(home, title).findViewById(button).performClick();
        idle(300);
    }

    static void pick(ListView list, String item) {
        for (int i = 0; i < list.getCount(); i++)
            if (item.equals(list.getAdapter().getItem(i) == null ? text(list.getChildAt(i), R.id.textTitle) : list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getChildAt(i), i, i);
                idle(300);
                return;
            }
        throw new AssertionError(item + " not listed");
    }

    /** Home → Place order → outlet → order-type screen, its tiles set up from the outlet's config. */
    HomeScreenActivity openOrderTypes(String outlet) throws Exception {
        HomeScreenActivity home = startSignedIn("asha@example.com", "asha123");
        settle();
        home.findViewById(R.id.place_order_button).performClick();
        waitFor("outlet list", () -> home.findViewById(R.id.delivery_outlet_listview) != null
                && home.findViewById(R.id.delivery_outlet_listview).isShown());
        pick(home.findViewById(R.id.delivery_outlet_listview), outlet);
        waitFor("order types", () -> home.findViewById(R.id.homedel) != null && !home.findViewById(R.id.loading).isShown());
        return home;
    }

    /** A tile of the order-type screen, then the locality; returns the order-for-later dialog if offered. */
    static Dialog chooseLocality(HomeScreenActivity home, int tile, String locality) {
        Dialog before = ShadowDialog.getLatestDialog();
        home.findViewById(tile).performClick();
        waitFor("localities", () -> {
            idle(200);
            ListView l = home.findViewById(R.id.localityListView);
            return l != null && l.getCount() > 0;
        });
        pick(home.findViewById(R.id.localityListView), locality);
        Dialog later = ShadowDialog.getLatestDialog();
        return later != before && later != null && later.isShowing() ? later : null;
    }

    /** The whole way to the menu of Indiranagar for delivery to Domlur, ordering now. */
    HomeScreenActivity openMenu() throws Exception {
        HomeScreenActivity home = openOrderTypes("Spice Garden Indiranagar");
        Dialog later = chooseLocality(home, R.id.homedel, "Domlur");
        if (later != null) later.findViewById(R.id.order_now).performClick();
        waitMenu(home, "Paneer Tikka");
        return home;
    }

    static void waitMenu(HomeScreenActivity home, String title) {
        waitFor("menu", () -> {
            idle(100);
            return menuCard(home, title) != null && !home.findViewById(R.id.menu_progressBar).isShown();
        });
    }

    /** The latest shown dialog once it holds a view with that id. */
    static Dialog waitDialog(int id) {
        waitFor("dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the TextView with that id under the activity shows the text. */
    static void waitText(android.app.Activity a, int id, String expected) {
        waitFor(expected, () -> {
            View v = a.findViewById(id);
            return v != null && v.isShown() && expected.contentEquals(((TextView) v).getText());
        });
    }

    /** Taps the menu's cart bar once the bar is up, and closes the outlet's info message, if any, and returns its text. */
    static String openCart(HomeScreenActivity home) {
        waitFor("cart bar", () -> home.findViewById(R.id.bottom_layout).isShown());
        home.findViewById(R.id.bottom_layout).performClick();
        waitFor("cart", () -> home.findViewById(R.id.grand_total_val) != null);
        Dialog info = ShadowDialog.getLatestDialog();
        if (info == null || !info.isShowing() || info.findViewById(R.id.info_msg) == null) return null;
        info.findViewById(R.id.close).performClick();
        return text(info.getWindow().getDecorView(), R.id.info_msg);
    }
}
