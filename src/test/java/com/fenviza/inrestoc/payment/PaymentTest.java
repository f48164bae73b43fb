/*
 * Pays for one pickup order of Paneer Tikka through each online gateway and checks what the server
 * stores and what the user sees. Every gateway test first calls openCart to reach the cart, then
 * payWith to pick a gateway in the app's dialog. Gateways that are activities are either run by
 * Robolectric or answered directly with receiveResult. The first attempt is left unpaid so the
 * failure path keeps the cart and posts no paid order. The second attempt is made to pay, and
 * ordered and assertShownInMyOrders then follow the stored order into My orders. The shared field
 * home and the static testPays flags are the state that carries between these steps.
 */
package com.fenviza.inrestoc.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.eldeno.eldeno_sdk.payment.ui.activities.PayTabActivity;
import com.fenviza.inrestoc.AppTestBase;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.credimax.CredimaxPayActivity;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.menu.view.MenuBaseUI;
import com.fenviza.inrestoc.paytm.PaymentMethodDialog;
import com.fenviza.inrestoc.util.Utils;
import com.mastercard.gateway.android.sdk.Gateway;
import com.payu.payuui.Activity.PayUBaseActivity;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;
import com.paytm.pgsdk.PaytmPGService;
import com.razorpay.PaymentData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Paying a pickup order online from the cart, through each gateway the outlet turns on: the app's
 * payment dialog, the gateway (stand-ins answer unpaid unless a test sets testPays), then
 * POST /client/addOrder with the payment details, and the order in My orders.
 */
@Config(instrumentedPackages = "io.card") // with AppTestBase's com.razorpay and its QuietRazorpay
public class PaymentTest extends AppTestBase {
    /**
     * The cart's grand total, shown as ₹270.00. The gateway intents carry the same value as a
     * double or as the string "270.00".
     */
    private static final double TOTAL = 270.00; // Paneer Tikka 240 + VAT, service charge, packaging, cess
    /**
     * Set by openCart and used by every later helper, so openCart must run first in each test.
     */
    private HomeScreenActivity home;

    /** The choices a new process starts without; static fields outlive a test under Robolectric. */
    @Before
    public void freshChoices() {
        MenuBaseUI.sOrderForLater = null;
        MenuBaseUI.itemPresentInCart = false;
        // Points the card activity's server calls at the test server, so its session and payment
        // requests are recorded in server.payments().
        CredimaxPayActivity.CREDIMAX_SERVER_URL = server.url();
    }

    /**
     * The testPays flags are static and outlive a test under Robolectric. Clearing them keeps a
     * paying test from making the next test's first attempt succeed.
     */
    @After
    public void unpaid() {
        PaytmPGService.testPays = false;
        PayTabActivity.testPays = false;
        PayUBaseActivity.testPays = false;
        Gateway.testPays = false;
    }

    @Test
    public void paytm() throws Exception {
        openCart();
        payWith("Paytm");
        // testPays is still false here, so this first attempt ends with the failure toast rather
        // than an order.
        waitFor("paytm answer", () -> "Transaction Failed. Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertCartKept();
        // The checksum request the server recorded for this gateway already carries the full
        // total, even though the payment failed.
        JSONObject checksum = last(server.payments(), "gateway", "paytm");
        assertEquals(TOTAL, checksum.getDouble("amount"), 0.001);

        PaytmPGService.testPays = true;
        payWith("Paytm");
        // Once paid, the order is looked up by its payment_mode. The expected value differs for
        // each gateway in these tests.
        JSONObject order = ordered(3);
        assertEquals("success", order.getJSONObject("payment_details").getString("status"));
        assertShownInMyOrders(order, "Paid via PayTM (#" + order.getJSONObject("payment_details").getString("uId") + ")");
    }

    @Test
    public void eldeno() throws Exception {
        openCart();
        payWith("EldeNo");
        // Request code 1000 is checked inside finishGateway. The started intent carries the amount
        // and the outlet's merchant email as extras.
        Intent sent = finishGateway(PayTabActivity.class, 1000);
        assertEquals(TOTAL, sent.getDoubleExtra("pt_amount", 0), 0.001);
        assertEquals("payments@spicegarden.example", sent.getStringExtra("pt_merchant_email"));
        assertFailedAndKept();

        PayTabActivity.testPays = true;
        payWith("EldeNo");
        finishGateway(PayTabActivity.class, 1000);
        JSONObject order = ordered(5), pay = order.getJSONObject("payment_details");
        assertEquals("eldeno", pay.getString("pgType"));
        assertEquals(TOTAL, pay.getDouble("netAmountDebit"), 0.001);
        assertShownInMyOrders(order, "Paid via EldeNo (#" + pay.getString("uId") + ")");
    }

    @Test
    public void payPal() throws Exception {
        openCart();
        payWith("PayPal");
        // The PayPal activity is never run. Its intent is taken from the start-for-result queue
        // and a result is handed back by hand.
        Intent sent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(PaymentActivity.class.getName(), sent.getComponent().getClassName());
        PayPalPayment payment = sent.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        assertEquals(TOTAL, payment.toJSONObject().getDouble("amount"), 0.001);
        // An order with payment_mode 10 appears on the server before any answer arrives, so this
        // path posts the order first and pays afterwards.
        waitFor("order awaiting payment", () -> last(server.orders(), "payment_mode", 10) != null);
        // A cancelled result must re-enable Place order and keep the cart, even though an order
        // awaiting payment was already posted.
        shadowOf(home).receiveResult(sent, Activity.RESULT_CANCELED, null);
        waitFor("progress hidden", () -> home.findViewById(R.id.place_order).isEnabled());
        assertCartKept();

        payWith("PayPal");
        sent = shadowOf(home).getNextStartedActivityForResult().intent;
        // The cancelled order stays on the server, so the second attempt brings the count of
        // mode-10 orders to 2.
        waitFor("second order awaiting payment", () -> count(server.orders(), "payment_mode", 10) == 2);
        // The confirmation is built by reflection below. The app reads the payment id from it and
        // uses it as the order's uId.
        shadowOf(home).receiveResult(sent, Activity.RESULT_OK,
                new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, confirmation("PAY-7XK22957LN")));
        // With two mode-10 orders stored, ordered(10) picks the one whose paymentStatus is "paid"
        // instead of the last by mode.
        JSONObject order = ordered(10);
        assertEquals("PAY-7XK22957LN", order.getJSONObject("payment_details").getString("uId"));
        assertShownInMyOrders(order, "Paid via PayPal (#PAY-7XK22957LN)");
        // The order left awaiting payment must not be listed among the current orders in My
        // orders.
        String unpaid = last(server.orders(), "paymentStatus", "awaiting").getString("orderId");
        assertTrue(!texts(home.findViewById(R.id.rv_order)).contains("#" + unpaid));
    }

    @Test
    public void payU() throws Exception {
        openCart();
        payWith("PayU");
        Intent sent = finishGateway(PayUBaseActivity.class, 100);
        // The amount is passed as a two-decimal string, and the phone is the customer's number
        // with 91 in front.
        assertEquals("270.00", sent.getStringExtra(PayUBaseActivity.AMOUNT));
        assertEquals("919876543210", sent.getStringExtra(PayUBaseActivity.PHONE));
        assertFailedAndKept();

        PayUBaseActivity.testPays = true;
        payWith("PayU");
        finishGateway(PayUBaseActivity.class, 100);
        JSONObject order = ordered(1);
        assertEquals("success", order.getJSONObject("payment_details").getString("status"));
        assertShownInMyOrders(order, "Paid via PayU (#" + order.getJSONObject("payment_details").getString("uId") + ")");
    }

    @Test
    public void credimax() throws Exception {
        openCart();
        payWith("Credimax");
        Intent sent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("270.00", sent.getStringExtra("totalCost"));
        // Robolectric does not run activities started for a result, so the card screen is built
        // from the intent the cart sent.
        CredimaxPayActivity card = Robolectric.buildActivity(CredimaxPayActivity.class, sent).setup().get();
        payByCard(card);
        // Without Gateway.testPays the session update is refused and shown as a toast; the card
        // screen must stay open.
        waitFor("gateway refusal", () -> "The session was not updated".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!card.isFinishing());
        // Going back asks for confirmation. Its positive button closes the screen with a result,
        // which is then handed to the home screen.
        card.onBackPressed();
        clickButton(ShadowDialog.getLatestDialog(), android.R.id.button1);
        shadowOf(home).receiveResult(sent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        assertFailedAndKept();

        Gateway.testPays = true;
        payWith("Credimax");
        sent = shadowOf(home).getNextStartedActivityForResult().intent;
        CredimaxPayActivity paid = Robolectric.buildActivity(CredimaxPayActivity.class, sent).setup().get();
        screenshot(paid, "pay-credimax");
        payByCard(paid);
        waitFor("card paid", paid::isFinishing);
        shadowOf(home).receiveResult(sent, shadowOf(paid).getResultCode(), shadowOf(paid).getResultIntent());
        JSONObject order = ordered(6);
        JSONObject charge = last(server.payments(), "gateway", "credimax");
        assertEquals(charge.getString("transactionId"), order.getJSONObject("payment_details").getString("uId"));
        assertEquals(TOTAL, charge.getDouble("amount"), 0.001);
        assertShownInMyOrders(order, "Paid via Credimax (#" + charge.getString("transactionId") + ")");
    }

    @Test
    public void razorpay() throws Exception {
        openCart();
        payWith("Razorpay");
        // Checkout is started without a request for a result, so it is read from the plain
        // started-activity queue.
        Intent checkout = shadowOf(home).getNextStartedActivity();
        assertEquals("com.razorpay.CheckoutActivity", checkout.getComponent().getClassName());
        JSONObject options = new JSONObject(checkout.getStringExtra("OPTIONS"));
        assertEquals("rzp_test_standin", options.getString("key"));
        assertEquals(270000, options.getInt("amount"));
        // The home screen's Razorpay callbacks are called directly, as the checkout activity would
        // call them for an error and then for a success.
        home.onPaymentError(0, "Payment cancelled by user", new PaymentData());
        assertFailedAndKept();

        payWith("Razorpay");
        home.onPaymentSuccess("pay_29QQoUBi66xm2f", new PaymentData());
        JSONObject order = ordered(7);
        assertEquals("pay_29QQoUBi66xm2f", order.getJSONObject("payment_details").getString("uId"));
        assertShownInMyOrders(order, "Paid via Razorpay (#pay_29QQoUBi66xm2f)");
    }

    @Test
    public void paymentOptionRules() throws Exception {
        // Each outlet's config as the app stores it gives the gateway bits: 1 Paytm, 2 EldeNo,
        // 4 PayPal, 8 PayU, 16 Credimax, 32 Razorpay; only a flag of exactly 1 turns one on.
        String cookie = serverLogin("asha@example.com", "asha123");
        String[] outlets = {"5d3084f6fa53135b87b07b49", "5d3084f6fa53135b87b07b4a", "5d3084f6fa53135b87b07b4b"};
        // Worked from the bits in the comment above: 63 = 1+2+4+8+16+32, every gateway on; 0, none
        // on; 33 = 32+1, Razorpay and Paytm.
        int[] options = {63, 0, 33};
        for (int i = 0; i < outlets.length; i++) {
            // Each config is fetched from the server with the signed-in cookie and stored by the
            // app's parser. getPaymentOptions then reads the stored values.
            FenviZaJSONParser.parseRestroConfig(new JSONObject(serverGet("/client/getRestroConfig?restId=" + outlets[i], cookie)));
            assertEquals(outlets[i], options[i], Utils.getPaymentOptions());
        }
        // A PayPal flag of 2 is not 1, so the result stays 33 instead of becoming 33 + 4 = 37.
        FenviZaApplication.getInstance().setSharedPreferenceInt(FenviZaConstant.PAYPAL_ENABLED, 2);
        assertEquals(33, Utils.getPaymentOptions());

        // The dialog lists the enabled ones in bit order and hands on the one picked and its closing.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 1 | 4 | 16 = 21 turns on Paytm, PayPal and Credimax, so only those three rows may be
        // listed.
        PaymentMethodDialog dialog = new PaymentMethodDialog(activity, 1 | 4 | 16);
        List<Integer> picked = new ArrayList<>();
        dialog.setCallback(new PaymentMethodDialog.PaymentMethodDialogCallback() {
            // A dismissal is recorded as 0 and a pick as its image id, so the list below shows
            // both events and their order.
            public void onPaymentDialogDismiss() { picked.add(0); }
            public void onPaymentMethodClicked(PaymentMethodDialog.Payment payment) { picked.add(payment.getMImageId()); }
        });
        dialog.show();
        idle(100);
        View list = dialog.findViewById(R.id.payment_methods_list);
        assertEquals(List.of("Paytm", "PayPal", "Credimax"), texts(list));
        View payPal = findText(list, "PayPal");
        while (payPal.getId() != R.id.pay) payPal = (View) payPal.getParent();
        payPal.performClick();
        dialog.dismiss();
        idle(100);
        // The pick comes before the dismissal, and the picked payment is identified by PayPal's
        // drawable.
        assertEquals(List.of(R.drawable.paypal_image, 0), picked);

        // With no gateway on at the outlet, paying online gives the app's message; the order can be placed again.
        for (String flag : new String[]{"paytmEnabled", "paytabsenabled", "paypalenabled", "payuenabled"})
            server.setRestroConfig(outlets[0], flag, 0);
        server.setRestroConfig(outlets[0], "credimax", new JSONObject().put("enabled", 0));
        server.setRestroConfig(outlets[0], "razorpay", new JSONObject().put("enabled", 0));
        openCart();
        // The latest dialog must be unchanged after Place order, which shows that no payment
        // dialog opened for an empty choice.
        Dialog before = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.online_payment_layout).performClick();
        home.findViewById(R.id.place_order).performClick();
        waitFor("no option message", () -> "There are no online payment options available. Please select cash option"
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertCartKept();
    }

    // The path a user takes

    /**
     * From the start: sign in (which stores the customer the order is for), Place order,
     * Indiranagar, Pickup, order now, add Paneer Tikka, and the cart from the menu's cart bar.
     */
    private void openCart() {
        // Signing in also stores the customer the order is for, which the payment intents read,
        // for example the phone number.
        home = signIn("asha@example.com", "asha123");
        idle(500);
        home.findViewById(R.id.place_order_button).performClick();
        clickRow(R.id.delivery_outlet_listview, "Spice Garden Indiranagar");
        waitFor("order types", () -> home.findViewById(R.id.pickup) != null && home.findViewById(R.id.pickup).isShown());
        home.findViewById(R.id.pickup).performClick();
        // For pickup the locality list shows outlets, so the outlet is picked again by name.
        clickRow(R.id.localityListView, "Spice Garden Indiranagar");
        waitFor("order now or later", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.order_now) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.order_now).performClick();
        waitFor("menu", () -> {
            idle(100);
            return findText(home.getWindow().getDecorView(), "Paneer Tikka") != null;
        });
        View card = findText(home.getWindow().getDecorView(), "Paneer Tikka");
        while (card.findViewById(R.id.add_button) == null) card = (View) card.getParent();
        card.findViewById(R.id.add_button).performClick();
        waitFor("cart bar", () -> {
            idle(100);
            return home.findViewById(R.id.bottom_layout).isShown();
        });
        home.findViewById(R.id.bottom_layout).performClick();
        waitFor("cart total", () -> home.findViewById(R.id.grand_total_val) != null
                && ((TextView) home.findViewById(R.id.grand_total_val)).getText().length() > 0);
        // The exact string confirms the cart total before any gateway sees it. The gateways must
        // then receive the same value.
        assertEquals("₹270.00", ((TextView) home.findViewById(R.id.grand_total_val)).getText().toString());
        Dialog info = ShadowDialog.getLatestDialog();
        // An outlet info dialog may open over the cart. It is closed so the next dialog waits see
        // the payment dialog as the latest one.
        if (info != null && info.isShowing() && info.findViewById(R.id.info_msg) != null) info.findViewById(R.id.close).performClick();
    }

    /** Pay online, place the order, and pick the gateway in the app's payment dialog. */
    private void payWith(String gateway) throws Exception {
        // Clears earlier toasts so a wait for a toast can't match a message left over from a
        // previous attempt.
        ShadowToast.reset();
        // Online payment must be selected before Place order, or the payment dialog does not open.
        home.findViewById(R.id.online_payment_layout).performClick();
        home.findViewById(R.id.place_order).performClick();
        waitFor("payment dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.payment_methods_list) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        screenshot(dialog, "pay-methods");
        View title = findText(dialog.getWindow().getDecorView(), gateway);
        while (title.getId() != R.id.pay) title = (View) title.getParent();
        title.performClick();
        idle(100);
    }

    /** Runs the gateway activity the cart started and hands its result back to the home screen. */
    private Intent finishGateway(Class<? extends Activity> gateway, int requestCode) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(gateway.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode & 0xffff); // the low bits: the fragment's own code
        // setup() runs the gateway screen's create, start and resume. Screens without a continue
        // button are expected to be finishing already at this point.
        Activity screen = Robolectric.buildActivity(gateway, started.intent).setup().get();
        screenshot(screen, "pay-" + gateway.getSimpleName());
        // The continue button's id comes from the EldeNo SDK's resources. It is clicked only on a
        // screen that has it.
        View done = screen.findViewById(com.eldeno.eldeno_sdk.R.id.btnContinue);
        if (done != null) done.performClick();
        assertTrue(screen.isFinishing());
        // The result is handed to the home screen with the started intent, so it reaches the part
        // that started the gateway.
        shadowOf(home).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return started.intent;
    }

    private static void payByCard(CredimaxPayActivity card) {
        ((TextView) card.findViewById(R.id.card_name)).setText("Asha Rao");
        ((TextView) card.findViewById(R.id.card_number)).setText("4111111111111111");
        ((TextView) card.findViewById(R.id.expiry_month)).setText("12");
        ((TextView) card.findViewById(R.id.expiry_year)).setText(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) % 100 + 2));
        ((TextView) card.findViewById(R.id.cvv)).setText("123");
        card.findViewById(R.id.pay_and_proceed).performClick();
        // The card screen asks for confirmation before paying. Its positive button sends the
        // payment.
        clickButton(ShadowDialog.getLatestDialog(), android.R.id.button1);
    }

    /** What the SDK hands back for an approved sale, as the app reads it (toJSONObject). */
    private static PaymentConfirmation confirmation(String paymentId) throws Exception {
        // getDeclaredConstructor with setAccessible lets the test build these SDK objects even
        // through non-public constructors.
        Constructor<ProofOfPayment> proof = ProofOfPayment.class.getDeclaredConstructor(
                String.class, String.class, String.class, String.class, String.class);
        proof.setAccessible(true);
        Constructor<PaymentConfirmation> c = PaymentConfirmation.class.getDeclaredConstructor(
                String.class, PayPalPayment.class, ProofOfPayment.class);
        c.setAccessible(true);
        // The approved proof carries the payment id that the test expects the app to store as uId.
        return c.newInstance("mock", new PayPalPayment(BigDecimal.valueOf(TOTAL), "AED", "Total Cost : ", PayPalPayment.PAYMENT_INTENT_SALE),
                proof.newInstance("approved", paymentId, "2024-01-01T10:00:00Z", "sale", null));
    }

    // What the user sees

    private void assertFailedAndKept() throws Exception {
        // The failure dialog is matched by its text, then closed with its positive button before
        // the cart is checked.
        waitFor("failure message", () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Oops, Transaction failed !"));
        screenshot(ShadowDialog.getLatestDialog(), "pay-failed");
        clickButton(ShadowDialog.getLatestDialog(), android.R.id.button1);
        assertCartKept();
    }

    private void assertCartKept() throws Exception {
        assertTrue(home.findViewById(R.id.place_order).isEnabled());
        assertTrue(texts(home.findViewById(R.id.rv)).contains("Paneer Tikka"));
        // Modes 1 to 9 must have no stored order. Mode 10 is left out because PayPal posts an
        // order that awaits payment before paying.
        for (int mode = 1; mode < 10; mode++) assertEquals(null, last(server.orders(), "payment_mode", mode));
    }

    /** The app's success dialog after POST /client/addOrder, and the order stored with its payment. */
    private JSONObject ordered(int mode) throws Exception {
        waitFor("order placed", () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Order Success !"));
        // Mode 10 is looked up by payment status, since a cancelled PayPal attempt leaves a second
        // mode-10 order on the server.
        JSONObject order = mode == 10 ? last(server.orders(), "paymentStatus", "paid") : last(server.orders(), "payment_mode", mode);
        assertNotNull("order with payment mode " + mode, order);
        assertEquals(mode, order.getInt("payment_mode"));
        assertEquals(TOTAL, order.getDouble("totalCost"), 0.001);
        // Only the first order item is checked, since the cart holds just Paneer Tikka.
        assertEquals("Paneer Tikka", order.getJSONArray("orderItems").getJSONObject(0).getString("menuitem"));
        return order;
    }

    /** OK on the success dialog opens My orders; tapping the new order shows how it was paid. */
    private void assertShownInMyOrders(JSONObject order, String paidVia) throws Exception {
        clickButton(ShadowDialog.getLatestDialog(), android.R.id.button1);
        // My orders shows the server's orderId with a leading #.
        String id = "#" + order.getString("orderId");
        waitFor("my orders", () -> {
            idle(500);
            return home.findViewById(R.id.rv_order) != null && findText(home.findViewById(R.id.rv_order), id) != null;
        });
        View card = findText(home.findViewById(R.id.rv_order), id);
        while (card.getId() != R.id.cv) card = (View) card.getParent();
        card.performClick();
        idle(300);
        assertNotNull(findText(card, paidVia));
        screenshot(home, "pay-my-orders-" + order.getInt("payment_mode"));
    }

    // Small helpers

    private void clickRow(int listId, String text) {
        waitFor(text, () -> {
            idle(100);
            return home.findViewById(listId) != null && findText(home.findViewById(listId), text) != null;
        });
        View row = findText(home.findViewById(listId), text);
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle(200);
    }

    private static void clickButton(Dialog dialog, int id) {
        dialog.getWindow().getDecorView().findViewById(id).performClick();
        idle(100);
    }

    /**
     * Depth-first search for the first shown TextView whose text equals the given one exactly;
     * null if none is found.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Collects every TextView's text depth-first, hidden ones included, which findText would skip.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /**
     * Each match overwrites the last, so the latest stored item wins; the result is null when
     * nothing matches. The value must equal the stored one by type as well, e.g. Integer 10.
     */
    private static JSONObject last(JSONArray items, String key, Object value) {
        JSONObject found = null;
        for (int i = 0; i < items.length(); i++) if (value.equals(items.optJSONObject(i).opt(key))) found = items.optJSONObject(i);
        return found;
    }

    /**
     * Counts matches using the same rule as last, such as the two PayPal orders with payment_mode
     * 10.
     */
    private static int count(JSONArray items, String key, Object value) {
        int n = 0;
        for (int i = 0; i < items.length(); i++) if (value.equals(items.optJSONObject(i).opt(key))) n++;
        return n;
    }
}
