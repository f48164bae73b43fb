package com.fenviza.inrestoc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.loginriblet.LoginMainActivity;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.StandInServer;

/** Runs the app under Robolectric against the backend stand-in (stubs/backend) on this machine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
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
                .findFragmentByTag(FenviZaConstant.HOME_FRAGMENT_TAG) != null);
        return home;
    }

    /** Runs the main looper until the condition holds (Volley answers arrive on it), or fails after 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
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
