package com.fenviza.inrestoc;

import com.fenviza.inrestoc.loginriblet.LoginMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command: starts the launcher activity under Robolectric (the host), against the
 * backend stand-in, and writes a picture of the screen it shows to target/screens/start.png.
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        ActivityController<LoginMainActivity> controller = Robolectric.buildActivity(LoginMainActivity.class).setup();
        waitFor("the first screen", () -> true);
        System.out.println("Screen written to " + screenshot(controller.get(), "start").getAbsolutePath());
    }
}
