/*
 * Checks which screen the app opens at start, under Robolectric. With no session, the launcher
 * activity keeps its login layout visible and does not start HomeScreenActivity. With a session
 * from startSignedIn, the home activity holds a HomeScreenFragment under HOME_FRAGMENT_TAG. Each
 * test then saves a screenshot under its own name.
 */
package com.fenviza.inrestoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.HomeScreenFragment;
import com.fenviza.inrestoc.loginriblet.LoginMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The app's start: the session decides between the login screen and the home screen. */
public class StartTest extends AppTestBase {

    @Test
    public void withoutSessionTheLoginScreenShows() throws Exception {
        // setup() takes the activity through create, start and resume, so the layout and anything
        // it starts on launch have already run before the checks.
        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        waitFor("login screen", () -> login.findViewById(R.id.sign_in_btn) != null);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_layout).getVisibility());
        // No started intent, an intent without a component, or an intent for any other class all
        // count as staying on login. Only a start of HomeScreenActivity fails the check.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertTrue(next == null || next.getComponent() == null
                || !next.getComponent().getClassName().equals(HomeScreenActivity.class.getName()));
        screenshot(login, "login");
    }

    @Test
    public void withSessionAndConfigTheHomeScreenOpens() throws Exception {
        HomeScreenActivity home = startSignedIn("asha@example.com", "asha123");
        assertTrue(home.getSupportFragmentManager()
                .findFragmentByTag(FenviZaConstant.HOME_FRAGMENT_TAG) instanceof HomeScreenFragment);
        screenshot(home, "home");
    }
}
