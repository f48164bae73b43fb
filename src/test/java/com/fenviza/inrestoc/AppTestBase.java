package com.fenviza.inrestoc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.loginriblet.LoginMainActivity;
import com.google.android.material.navigation.NavigationView;
import com.razorpay.Checkout;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.StandInServer;

/** Runs the app under Robolectric against the backend stand-in (stubs/backend) on this machine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AppTestBase.QuietRazorpay.class, instrumentedPackages = "com.razorpay")
public abstract class AppTestBase {
    /**
     * Razorpay's Checkout.clearUserData (run whenever the cart closes) fails on the JVM inside the
     * SDK's own error reporting; on a device it clears the SDK's stored user data, which a test has none of.
     */
    @Implements(value = Checkout.class, isInAndroidSdk = false)
    public static class QuietRazorpay {
        @Implementation
        protected static void clearUserData(Context context) {
        }
    }

    protected StandInServer server;

    /** Statics a new process starts without; tests share one JVM, so each test clears them. */
    private static final String[][] PROCESS_STATICS = {
            {"com.fenviza.inrestoc.database.DatabaseWrapper", "mDatabaseHelper", "mWritableDB", "mReadableDB", "mDatabaseWrapper"},
            {"com.fenviza.inrestoc.database.DatabaseNotifier", "notifier", "mHomeScreenObserver"},
            {"com.fenviza.inrestoc.network.FenviZaNetworkReqManager", "sInstance"},
            {"com.fenviza.inrestoc.futurereservation.controller.FutureReservationController", "sInstance"},
            {"com.fenviza.inrestoc.usertimeline.controller.UserTimelineController", "sInstance"},
            {"com.fenviza.inrestoc.order.controller.LoyaltyInfo", "sInstance"},
    };

    @Before
    public void newProcess() throws Exception {
        for (String[] statics : PROCESS_STATICS) {
            Class<?> type = Class.forName(statics[0]);
            for (int i = 1; i < statics.length; i++) {
                java.lang.reflect.Field field = type.getDeclaredField(statics[i]);
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        FenviZaApplication.placeSpinner = -1;
        FenviZaApplication.citySpinnerPosition = 0;
        HomeScreenActivity.isOrder = false;
        HomeScreenActivity.isReservation = false;
        FenviZaConstant.RestaurantID = FenviZaConstant.DefaultRestaurantID;
    }

    @Before
    public void startServer() {
        server = StandInServer.start(0);
        FenviZaConstant.serverURL = server.url();
        // A device creates the manifest's providers when the app starts; Robolectric only when first
        // resolved. Picasso's provider hands Picasso the context.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.fenviza.inrestoc.com.squareup.picasso").close();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Signs in at the stand-in as a phone would, with the app's own login body, and returns the
     * Set-Cookie header the app stores as its session (pref connect.sid).
     */
    public String serverLogin(String user, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/client").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        String body = new JSONObject().put("username", FenviZaConstant.RestaurantUniqueID + user)
                .put("password", password).toString();
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        if (c.getResponseCode() != 200) throw new AssertionError("login refused: " + c.getResponseCode());
        return c.getHeaderField("Set-Cookie");
    }

    /** Fetches with a session cookie, as the app's requests do, and returns the body. */
    public String serverGet(String path, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestProperty("Cookie", cookie);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Stores what a signed-in start finds: the session and the config the login fetched
     * (LoginPresenter then goes straight to the home screen without loading either).
     */
    public void storeSession(String user, String password) throws Exception {
        String cookie = serverLogin(user, password);
        FenviZaApplication app = FenviZaApplication.getInstance();
        app.setSharedPreferenceItem("connect.sid", cookie);
        app.setB2CCategoryData(FenviZaJSONParser.parseB2CconfigResults(
                serverGet("/admin/getb2cappconfig?restid=" + FenviZaConstant.DefaultRestaurantID, cookie)));
    }

    /**
     * The app's start with a stored session: LoginMainActivity hands over to HomeScreenActivity,
     * which is started with that intent and shown once its home screen is in place.
     */
    public HomeScreenActivity startSignedIn(String user, String password) throws Exception {
        storeSession(user, password);
        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next == null || !HomeScreenActivity.class.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError("the start did not open the home screen: " + next);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, next).setup().get();
        waitFor("home screen", () -> home.getSupportFragmentManager()
                .findFragmentByTag(FenviZaConstant.HOME_FRAGMENT_TAG) != null && bannersAnswered());
        return home;
    }

    /**
     * Signs in on the login screen, as a user does (which also stores the customer row, unlike
     * startSignedIn), and returns the home screen it opens once its home fragment is in place.
     */
    public static HomeScreenActivity signIn(String email, String password) {
        LoginMainActivity login = startLogin();
        ((EditText) login.findViewById(R.id.email_id)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_btn).performClick();
        Intent next = started(login, HomeScreenActivity.class);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, next).setup().get();
        waitFor("home screen", () -> shown(home) != null && shown(home).getView() != null
                && home.getSupportFragmentManager().findFragmentByTag(FenviZaConstant.HOME_FRAGMENT_TAG) != null
                && home.findViewById(R.id.place_order_button) != null && bannersAnswered());
        return home;
    }

    public static LoginMainActivity startLogin() {
        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        waitFor("login screen", () -> login.findViewById(R.id.sign_in_btn) != null);
        return login;
    }

    /** Waits until the activity has started one of that class (skipping permission requests) and returns its intent. */
    public static Intent started(Activity from, Class<?> target) {
        Intent[] found = {null};
        waitFor(target.getSimpleName() + " started", () -> {
            for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; )
                if (next.getComponent() != null && target.getName().equals(next.getComponent().getClassName())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    /** Picks a section in the drawer and lets the main looper run what it posts. */
    public static void openSection(HomeScreenActivity home, int itemId) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        idle();
    }

    /** The fragment the home screen shows in its content frame. */
    public static Fragment shown(HomeScreenActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs what is due on the main looper now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper with the clock moving ms milliseconds (the screens post delayed steps). */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The home screen's banner request (sent while BANNER_FETCH is set) has had its answer. */
    static boolean bannersAnswered() {
        return !FenviZaApplication.getInstance().getSharedPreferenceBoolean(FenviZaConstant.BANNER_FETCH);
    }

    /** Runs the main looper until the condition holds (Volley answers arrive on it), or fails after 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        idle();
        return draw(activity.getWindow().getDecorView(), name);
    }

    /** Draws a dialog's window into target/screens/NAME.png. */
    public static void screenshot(Dialog dialog, String name) throws Exception {
        draw(dialog.getWindow().getDecorView(), name);
    }

    private static File draw(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
