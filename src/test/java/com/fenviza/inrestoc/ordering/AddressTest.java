/*
 * Works on the cart screen that CheckoutTestBase provides, checking saved addresses both against
 * the cart's rows and against the test server's records. fillAddress saves the form and waits for
 * the cart, edit opens one row's form, and stored finds the server's copy by name. The second test
 * starts without a selected address and expects Place order to open the form, then places the
 * order with the new address.
 */
package com.fenviza.inrestoc.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.fenviza.inrestoc.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Delivery addresses in the cart: add, edit, delete, select; ordering without one. */
public class AddressTest extends CheckoutTestBase {

    @Test
    public void addEditDeleteAndSelect() throws Exception {
        cart(1);
        placeOrder();
        // With no address selected, placing the order only shows this toast.
        assertEquals("Please Select a Delivery Address to Proceed", ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.add_new_addr).performClick();
        fillAddress("Gym", "3 Old Airport Road", "Domlur", "560017", null);
        // The server's record, not the form, confirms what was saved.
        JSONObject gym = stored("Gym");
        assertEquals("3 Old Airport Road", gym.getString("address"));
        // A newly added address becomes the selected one, and the earlier Home row is unchecked.
        assertTrue(isChecked(address("Gym").findViewById(R.id.address_selector)));
        assertFalse(isChecked(address("Home").findViewById(R.id.address_selector)));
        scrollCartTo(R.id.address_list);
        screenshot(home, "address-added");

        pickAddress("Home");
        // Only one address is selected at a time, so choosing Home unchecks Gym.
        assertFalse(isChecked(address("Gym").findViewById(R.id.address_selector)));

        edit("Gym");
        assertEquals("Edit Delivery Address", home.getSupportActionBar().getTitle().toString());
        // Only the name changes, since null keeps the other fields, and the toast differs from the
        // one shown on add.
        fillAddress("Gym 2", null, null, null, "Address updated");
        // The same _id shows that the edit updated the record instead of adding a second one.
        assertEquals(gym.getString("_id"), stored("Gym 2").getString("_id"));
        assertEquals("Menu", home.getSupportActionBar().getTitle().toString());

        edit("Gym 2");
        home.findViewById(R.id.delete_addr).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        // button1 is the dialog's positive button, which confirms the delete.
        sure.findViewById(android.R.id.button1).performClick();
        // Each poll idles for 100 ms, because the delete and the return to the cart both finish
        // later.
        waitFor("back in the cart", () -> {
            idle(100);
            return home.findViewById(R.id.address_list) != null && address("Home") != null && address("Gym 2") == null;
        });
        assertNull(stored("Gym 2"));
        assertEquals("Address deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void placingAnOrderWithoutAnAddressAsksForOne() throws Exception {
        cart("ravi", "HAL 2nd Stage", 2);
        home.findViewById(R.id.place_order).performClick();
        waitFor("address form", () -> {
            idle(100);
            return home.findViewById(R.id.addr_nickname_txt) != null;
        });
        assertEquals("Add Delivery Address", home.getSupportActionBar().getTitle().toString());
        // The form's city comes prefilled with Bengaluru.
        assertEquals("Bengaluru", text(home.getWindow().getDecorView(), R.id.city_txt));
        screenshot(home, "address-asked");
        fillAddress("Home", "22 HAL 2nd Stage", "Indiranagar", "560008", null);
        placeOrder();
        // The order sent to the server carries the address just added and Ravi's email.
        assertEquals("22 HAL 2nd Stage", lastOrder().getJSONObject("address_json").getString("address"));
        assertEquals("ravi@example.com", lastOrder().getString("useremail"));
    }

    /** Fills the address form (null keeps a field), saves it, and waits for the cart to show it. */
    private void fillAddress(String name, String address, String landmark, String pin, String toast) {
        waitFor("address form", () -> {
            idle(100);
            return home.findViewById(R.id.addr_nickname_txt) != null;
        });
        // values and ids pair by index, and a null value leaves that field's loaded text as it is.
        String[] values = {name, address, landmark, pin};
        int[] ids = {R.id.addr_nickname_txt, R.id.del_addr_txt, R.id.landmark_txt, R.id.pin_txt};
        for (int i = 0; i < ids.length; i++)
            if (values[i] != null) ((EditText) home.findViewById(ids[i])).setText(values[i]);
        // Toasts are reset so that the check at the end sees only this save's toast.
        ShadowToast.reset();
        home.findViewById(R.id.save_addr).performClick();
        waitFor("back in the cart", () -> {
            idle(100);
            return home.findViewById(R.id.address_list) != null && address(name) != null;
        });
        // A null toast argument stands for the message shown on add.
        assertEquals(toast == null ? "Address added" : toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * The edit button sits in the row that holds the label, so it is found through the label's
     * parent.
     */
    private void edit(String label) {
        ((android.view.View) address(label).getParent()).findViewById(R.id.edit_address).performClick();
        waitFor("address form", () -> {
            idle(100);
            // The delete button being shown marks the edit form, as opposed to the add form.
            return home.findViewById(R.id.delete_addr) != null && home.findViewById(R.id.delete_addr).isShown();
        });
    }

    private JSONObject stored(String name) throws Exception {
        JSONArray all = server.addresses();
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("name").equals(name)) return all.getJSONObject(i);
        return null;
    }
}
