package com.fenviza.inrestoc.util;

import android.content.Context;
import android.content.Intent;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.forgotpassword.view.ForgotPasswordActivity;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.loginriblet.LoginMainActivity;

/**
 * Starts the app's top-level screens.
 */
public class IntentTools {

    private IntentTools() {
    }

    /**
     * Drops the stored session first: the login screen sends a user with a session straight on
     * to the home screen. The login screen then replaces every screen of the task, so the
     * context need not be an activity.
     */
    public static void startLoginScreen(Context context) {
        FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);
        Intent intent = new Intent(context, LoginMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void startHomeScreen(Context context) {
        context.startActivity(new Intent(context, HomeScreenActivity.class));
    }

    /**
     * The e-mail typed so far goes in the "email" extra, which ForgotPasswordActivity puts into
     * its field.
     */
    public static void startForgotScreen(Context context, String email) {
        Intent intent = new Intent(context, ForgotPasswordActivity.class);
        intent.putExtra("email", email);
        context.startActivity(intent);
    }
}
