/*
 * Covers logging out from the navigation drawer and handling push messages, for a user signed in
 * against the server. TokenService is a Robolectric shadow for FirebaseInstanceId, so that
 * choosing a city can register a push token with the server. status() sends a raw request with a
 * cookie to see what the server still accepts. push() feeds a RemoteMessage straight into the
 * app's FirebaseMessagingService. subtitle() reads the action bar subtitle, which shows the
 * current outlet.
 */
package com.fenviza.inrestoc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;
import android.widget.ListView;

import com.fenviza.inrestoc.AppTestBase;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fcm.FirebaseMessagingService;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.loginriblet.LoginMainActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/** Logging out from the drawer, and push messages, for a signed-in user. */
public class SessionTest extends AppTestBase {

    @Test
    @Config(shadows = SessionTest.TokenService.class)
    public void logoutFromTheDrawerEndsTheSessionWipesLocalDataAndShowsTheLoginScreen() throws Exception {
        HomeScreenActivity home = startSignedIn("asha@example.com", "asha123");
        // The cookie is kept before logout so it can be replayed against the server afterwards.
        String cookie = FenviZaApplication.getInstance().getSharedPreferenceItem("connect.sid");
        // Choosing a city registers the device for push with the token Firebase gives.
        TokenService.token = "fcm-token-asha";
        // The setting is written before checkForLocation so that the call goes on to the city
        // dialog read below. Entry 1 of that dialog is Mumbai.
        Settings.Secure.putString(home.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "network");
        home.mLocationEnabler.checkForLocation();
        ListView cities = ShadowDialog.getLatestDialog().findViewById(R.id.dialoglist);
        cities.performItemClick(cities.getChildAt(1), 1, 1);
        waitFor("token stored", () -> "fcm-token-asha".equals(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.FCM_ID)));
        // The server lists the registered devices. The first must carry the token, the chosen city
        // and the user's server _id.
        JSONObject device = server.notificationIds().getJSONObject(0);
        assertEquals("fcm-token-asha", device.getString("notification_id"));
        assertEquals("Mumbai", device.getString("city"));
        assertEquals(server.user("asha@example.com").getString("_id"), device.getString("userId"));

        NavigationView drawer = home.findViewById(R.id.nav_view);
        // performIdentifierAction runs the handler for the logout item as a tap in the drawer
        // would.
        drawer.getMenu().performIdentifierAction(R.id.nav_item_logout, 0);
        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class,
                started(home, LoginMainActivity.class)).setup().get();

        // Logout must remove the device registration on the server and end the session there: the
        // old cookie now gets 401 on a config request.
        assertEquals(0, server.notificationIds().length());
        assertEquals(401, status("/admin/getb2cappconfig?restid=" + FenviZaConstant.DefaultRestaurantID, cookie));
        assertTrue(home.isFinishing());
        assertNull(FenviZaApplication.getInstance().getSharedPreferenceItem("connect.sid"));
        // Locally, the cookie, the cached config and every customer row must be gone.
        assertNull(FenviZaApplication.getInstance().getB2cCategoryResult());
        try (Cursor customers = DatabaseWrapper.getInstance(home).query(FenviZaConstant.CUSTOMER_TABLE, null, null, null, null)) {
            assertEquals(0, customers.getCount());
        }
        assertFalse(login.isFinishing());
        assertNotNull(login.findViewById(R.id.sign_in_btn));
        screenshot(login, "acc-logout-login");

        // Signed in again in the same process, the home screen shows the outlet chosen before.
        HomeScreenActivity again = signIn("asha@example.com", "asha123");
        assertEquals("Spice Garden Bandra", subtitle(again));
        screenshot(again, "acc-signin-again");
    }

    @Test
    public void logoutAfterTheSessionEndedAtTheServerStillWipesLocalData() throws Exception {
        HomeScreenActivity home = startSignedIn("asha@example.com", "asha123");
        // Ends the session on the server first by calling /client/logout with the cookie. The
        // response code is not checked.
        status("/client/logout", FenviZaApplication.getInstance().getSharedPreferenceItem("connect.sid"));
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_item_logout, 0);
        started(home, LoginMainActivity.class);
        assertTrue(home.isFinishing());
        assertNull(FenviZaApplication.getInstance().getSharedPreferenceItem("connect.sid"));
        try (Cursor customers = DatabaseWrapper.getInstance(home).query(FenviZaConstant.CUSTOMER_TABLE, null, null, null, null)) {
            assertEquals(0, customers.getCount());
        }
        // Even though the server call fails, the latest dialog must not be left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pushShowsANotificationThatOpensTheHomeScreenAndASilentOneRefreshesTheConfig() throws Exception {
        // With a stored session, building the launcher activity hands over straight to home, and
        // homeOpenedFrom follows that hand-off.
        storeSession("asha@example.com", "asha123");
        // The outlets were renamed at the server after the app fetched its config.
        FenviZaApplication.getInstance().getB2cCategoryResult().restNames.replaceAll(name -> "Old " + name);
        HomeScreenActivity home = LoginTest.homeOpenedFrom(Robolectric.buildActivity(LoginMainActivity.class).setup().get());
        // The Old prefix shows that the subtitle comes from the cached config and not from a fresh
        // fetch.
        assertTrue(subtitle(home).startsWith("Old "));

        // A message of type b2cwmsg must post a notification titled with the body's title. Tapping
        // it must open HomeScreenActivity.
        push("b2cwmsg", new JSONObject().put("title", "Weekend offer").put("message", "20% off on Sunday")
                .put("bigpictureurl", "").put("summary", "").toString());
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Weekend offer", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(HomeScreenActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // A message of type b2c must post nothing; the notification count stays 1. Instead the
        // config is fetched again, replacing the Old names with the server's names.
        push("b2c", "{}");
        waitFor("the server's outlet names", () -> !subtitle(home).startsWith("Old "));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        screenshot(home, "acc-push-refreshed");
    }

    private static String subtitle(HomeScreenActivity home) {
        // String.valueOf turns a null subtitle into the text "null", so startsWith never meets a
        // null.
        return String.valueOf(home.getSupportActionBar().getSubtitle());
    }

    /** A data message from FCM, as Firebase hands it to the app's service. */
    private static void push(String type, String body) {
        // setupService creates the service through Robolectric, so onMessageReceived runs with a
        // context. Every message carries DefaultRestaurantID as resId.
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("resId", FenviZaConstant.DefaultRestaurantID)
                        .addData("Type", type).addData("body", body).build());
    }

    /** Firebase's token service, which can't be reached here, answering as Google's would: a token. */
    @Implements(FirebaseInstanceId.class)
    public static class TokenService {
        /**
         * Static so the test can set it before Firebase is asked. It stays null until a test
         * assigns it.
         */
        static String token;

        @Implementation
        protected Task<InstanceIdResult> getInstanceId() {
            // Tasks.forResult returns a task that has already completed, so listeners get the
            // token without any network call.
            return Tasks.forResult(new InstanceIdResult() {
                @Override
                public String getId() {
                    return "instance-1";
                }

                @Override
                public String getToken() {
                    return token;
                }
            });
        }
    }

    private int status(String path, String cookie) throws Exception {
        // Opens a plain connection to the server with the given cookie. getResponseCode sends the
        // request and returns only the HTTP status.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestProperty("Cookie", cookie);
        return c.getResponseCode();
    }
}
