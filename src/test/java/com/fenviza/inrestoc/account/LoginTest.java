/*
 * Drives each flow of the login screen end to end under Robolectric against the server held in
 * server. The flows are email sign-in, a wrong password leading to forgot password, phone sign-up
 * finished by an SMS Retriever broadcast, Facebook login with and without a phone, and the field
 * rules. The static helpers type into fields, read the next Snackbar or an inline error, deliver
 * the last SMS the server sent, build the Facebook SDK's answer by reflection, and follow the
 * hand-off to HomeScreenActivity. Success paths end in homeOpenedFrom, which checks the session
 * cookie, and then customer, which reads the row the app wrote to its local database.
 */
package com.fenviza.inrestoc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.fenviza.inrestoc.AppTestBase;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.forgotpassword.view.ForgotPasswordActivity;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.loginriblet.LoginMainActivity;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Date;

/** Sign in, sign up with an OTP, Facebook and forgot password, each from the login screen. */
public class LoginTest extends AppTestBase {

    /**
     * facebookSuccess sets a current access token, which the SDK holds statically. Clearing it
     * after every test keeps one test's Facebook login from being seen by the next.
     */
    @After
    public void dropFacebookToken() {
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void signInWithEmailAndPasswordOpensTheHomeScreen() throws Exception {
        LoginMainActivity login = startLogin();
        type(login, R.id.email_id, "asha@example.com");
        type(login, R.id.password, "asha123");
        login.findViewById(R.id.sign_in_btn).performClick();
        HomeScreenActivity home = homeOpenedFrom(login);
        // Besides reaching home, sign-in must store the user's phone in the local customer row
        // with the 91 prefix and must leave no password in shared preferences.
        assertEquals("919876543210", customer("asha@example.com", "vPhoneNumber"));
        assertNull(FenviZaApplication.getInstance().getSharedPreferenceItem("password"));
        screenshot(home, "acc-signin-home");
    }

    @Test
    public void wrongPasswordOffersForgotPasswordForAKnownAndAnUnknownEmail() throws Exception {
        LoginMainActivity login = startLogin();
        // The forgot-password button starts hidden and appears only once a sign-in has failed.
        assertEquals(View.GONE, login.findViewById(R.id.btn_forgotpwd).getVisibility());
        type(login, R.id.email_id, "ravi@example.com");
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.sign_in_btn).performClick();
        assertEquals(login.getString(R.string.invalid_login), snackbar(login));
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_forgotpwd).getVisibility());
        // A refused sign-in must not leave a session cookie behind.
        assertNull(FenviZaApplication.getInstance().getSharedPreferenceItem("connect.sid"));
        screenshot(login, "acc-signin-wrong");

        login.findViewById(R.id.btn_forgotpwd).performClick();
        // The intent the button started is replayed into a real ForgotPasswordActivity. That
        // activity must show the email typed on the login screen in mail_comment.
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                started(login, ForgotPasswordActivity.class)).setup().get();
        assertEquals("ravi@example.com", text(forgot, R.id.mail_comment));
        forgot.findViewById(R.id.submit).performClick();
        waitFor("thank you", () -> forgot.findViewById(R.id.thankyouLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, forgot.findViewById(R.id.editContentLayout).getVisibility());
        // The mail the server recorded for that address must contain a reset link with a token.
        assertTrue(server.lastMail("ravi@example.com").contains("/client/resetpassword?token="));
        screenshot(forgot, "acc-forgot-sent");

        ForgotPasswordActivity unknown = Robolectric.buildActivity(ForgotPasswordActivity.class,
                new Intent().putExtra("email", "nobody@example.com")).setup().get();
        unknown.findViewById(R.id.submit).performClick();
        assertEquals("Email ID doesnt exist.", snackbar(unknown));
        assertTrue(unknown.findViewById(R.id.submit).isEnabled());
        assertEquals(View.GONE, unknown.findViewById(R.id.thankyouLayout).getVisibility());
    }

    @Test
    public void signUpWithTheOtpFromTheSmsRetrieverOpensTheHomeScreen() throws Exception {
        LoginMainActivity login = startLogin();
        // The OTP is never typed here. deliverSms hands the server's SMS to the screen as a
        // Retriever broadcast, and the screen must move to the account step, userinfo, on its own.
        requestOtp(login, "Kiran", "9000011111");
        assertEquals("9000011111", text(login, R.id.requestednumber));
        screenshot(login, "acc-signup-otp");
        deliverSms(login, "9000011111");
        waitFor("account step", () -> login.findViewById(R.id.userinfo).getVisibility() == View.VISIBLE);
        type(login, R.id.set_email_id, "kiran@example.com");
        type(login, R.id.set_password, "kiran1");
        type(login, R.id.password_confirm, "kiran1");
        screenshot(login, "acc-signup-account");
        login.findViewById(R.id.signupbtn).performClick();
        HomeScreenActivity home = homeOpenedFrom(login);
        // The name from the first step must reach the server's user record. The phone is stored
        // with the 91 prefix: 9000011111 becomes 919000011111.
        assertEquals("Kiran", server.user("kiran@example.com").getString("name"));
        assertEquals("919000011111", customer("kiran@example.com", "vPhoneNumber"));
        assertNull(FenviZaApplication.getInstance().getSharedPreferenceItem("password"));
        screenshot(home, "acc-signup-home");
    }

    @Test
    public void facebookUserWithAPhoneGoesHome() throws Exception {
        LoginMainActivity login = startLogin();
        facebookSuccess(login, "fb-token-asha");
        homeOpenedFrom(login);
        assertEquals("919876543210", customer("asha@example.com", "vPhoneNumber"));
    }

    @Test
    public void facebookUserWithoutAPhoneVerifiesOneWithAnOtpAfterATakenOne() throws Exception {
        LoginMainActivity login = startLogin();
        // This Facebook account has no phone, so the screen asks for one. 9876543210 is already
        // taken by the first user, so the first try is refused with email_registered and sendotp
        // stays enabled for a second number.
        facebookSuccess(login, "fb-token-meera");
        waitFor("phone step", () -> login.findViewById(R.id.getotp).getVisibility() == View.VISIBLE);
        screenshot(login, "acc-fb-phone");
        type(login, R.id.fb_phonenumber, "9876543210");
        login.findViewById(R.id.sendotp).performClick();
        assertEquals(login.getString(R.string.email_registered), snackbar(login));
        assertTrue(login.findViewById(R.id.sendotp).isEnabled());
        type(login, R.id.fb_phonenumber, "9000022222");
        login.findViewById(R.id.sendotp).performClick();
        waitFor("OTP step", () -> login.findViewById(R.id.verify_otp).getVisibility() == View.VISIBLE);
        assertEquals("9000022222", text(login, R.id.requestednumber));
        deliverSms(login, "9000022222");
        homeOpenedFrom(login);
        // After the OTP, the new phone must be stored both on the server's user and in the local
        // customer row.
        assertEquals("919000022222", server.user("meera@example.com").getString("phone"));
        assertEquals("919000022222", customer("meera@example.com", "vPhoneNumber"));
    }

    @Test
    public void phoneRulesRefuseAMissingOrWrongNameOrNumber() throws Exception {
        LoginMainActivity login = startLogin();
        login.findViewById(R.id.signup).performClick();
        String refused = login.getString(R.string.get_auth_error_msg);
        // Each pair breaks exactly one rule: an empty name, an empty phone, nine digits, or
        // letters in the number. Every case must give the same get_auth_error_msg Snackbar.
        for (String[] entry : new String[][]{{"", "9000033333"}, {"Kiran", ""}, {"Kiran", "900003333"}, {"Kiran", "90000333xy"}}) {
            type(login, R.id.user_name, entry[0]);
            type(login, R.id.phone_no, entry[1]);
            login.findViewById(R.id.get_auth_code_btn).performClick();
            assertEquals(entry[0] + "/" + entry[1], refused, snackbar(login));
        }
        // None of the refused attempts may have caused the server to send an SMS to that number.
        assertNull(server.lastSms("9000033333"));
        EditText phone = login.findViewById(R.id.phone_no);
        // Calling the focus listener directly with hasFocus false acts as leaving the field, which
        // shows the inline error on the phone's layout.
        phone.getOnFocusChangeListener().onFocusChange(phone, false);
        assertEquals(login.getString(R.string.phone_no_invalid_account_reg), error(login, R.id.text_input_layout_pn));

        facebookSuccess(login, "fb-token-meera");
        waitFor("phone step", () -> login.findViewById(R.id.getotp).getVisibility() == View.VISIBLE);
        type(login, R.id.fb_phonenumber, "12345");
        login.findViewById(R.id.sendotp).performClick();
        assertEquals(login.getString(R.string.phone_number_error), snackbar(login));
        // A five-digit number is refused before any request is made, so the user's phone on the
        // server stays unset.
        assertEquals("", server.user("meera@example.com").getString("phone"));
    }

    @Test
    public void accountRulesNeedTheRightOtpEveryFieldAValidEmailAndMatchingPasswords() throws Exception {
        LoginMainActivity login = startLogin();
        EditText email = login.findViewById(R.id.email_id);
        type(login, R.id.email_id, "asha@example");
        // asha@example has no domain suffix. Leaving the field through its focus listener must set
        // the inline error on the email layout.
        email.getOnFocusChangeListener().onFocusChange(email, false);
        assertEquals(login.getString(R.string.email_invalid_account_reg), error(login, R.id.text_input_layout_id));

        requestOtp(login, "Kiran", "9000044444");
        // Typing four wrong digits into otp_et is enough to run the check: the field is cleared
        // and Incorrect OTP is shown.
        type(login, R.id.otp_et, "0000");
        assertEquals("Incorrect OTP", snackbar(login));
        assertEquals("", text(login, R.id.otp_et));
        deliverSms(login, "9000044444");
        waitFor("account step", () -> login.findViewById(R.id.userinfo).getVisibility() == View.VISIBLE);
        String refused = login.getString(R.string.reg_btn_error_msg_account_reg);
        // The first three calls each leave one field empty, the fourth has a malformed email and
        // the fifth has mismatched passwords. All five show reg_btn_error_msg_account_reg, the
        // last two also set an inline error, and no user may exist on the server afterwards.
        assertEquals(refused, signUp(login, "", "kiran1", "kiran1"));
        assertEquals(refused, signUp(login, "kiran@example.com", "", "kiran1"));
        assertEquals(refused, signUp(login, "kiran@example.com", "kiran1", ""));
        assertEquals(refused, signUp(login, "kiran@example", "kiran1", "kiran1"));
        assertEquals(login.getString(R.string.email_invalid_account_reg), error(login, R.id.text_input_layout_email_id));
        assertEquals(refused, signUp(login, "kiran@example.com", "kiran1", "kiran2"));
        assertEquals(login.getString(R.string.password_different_account_reg), error(login, R.id.text_input_layout_pw_confirm));
        assertNull(server.user("kiran@example.com"));

        // Opened without an email extra, the forgot-password screen refuses submit with its own
        // message.
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        forgot.findViewById(R.id.submit).performClick();
        assertEquals("Please enter proper Email ID", snackbar(forgot));
    }

    /**
     * setText replaces the whole text, so passing an empty string clears the field. It also fires
     * any text watcher on that field, which the OTP check at otp_et depends on.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns null when the layout shows no error, so a caller can assert that there is none.
     */
    static String error(Activity activity, int id) {
        CharSequence error = ((TextInputLayout) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** The text of the Snackbar shown next; the one before is let time out first. */
    static String snackbar(Activity activity) {
        // A one-element array lets the lambda pass the text out, because a local captured by a
        // lambda must be effectively final.
        String[] text = {null};
        waitFor("snackbar", () -> {
            TextView view = activity.findViewById(com.google.android.material.R.id.snackbar_text);
            text[0] = view == null ? null : view.getText().toString();
            return view != null;
        });
        // Waiting out 10000 lets this Snackbar expire before returning. Without it, the next call
        // could find the same stale snackbar_text view instead of a newly shown one.
        idle(10_000);
        return text[0];
    }

    /** Sign-up tab: name and phone, then Get OTP; waits for the OTP step. */
    static void requestOtp(LoginMainActivity login, String name, String phone) {
        // The name and phone fields are on the sign-up tab, so that tab is opened before typing.
        login.findViewById(R.id.signup).performClick();
        type(login, R.id.user_name, name);
        type(login, R.id.phone_no, phone);
        login.findViewById(R.id.get_auth_code_btn).performClick();
        waitFor("OTP step", () -> login.findViewById(R.id.verify_otp).getVisibility() == View.VISIBLE);
    }

    /** The account step's Sign up button with these fields; returns the Snackbar it shows. */
    static String signUp(LoginMainActivity login, String email, String password, String confirm) {
        type(login, R.id.set_email_id, email);
        type(login, R.id.set_password, password);
        type(login, R.id.password_confirm, confirm);
        login.findViewById(R.id.signupbtn).performClick();
        return snackbar(login);
    }

    /** Google Play services' SMS Retriever broadcast, carrying the SMS the stand-in sent to that phone. */
    void deliverSms(Activity activity, String phone) {
        // The server keeps the last SMS per phone. If none was sent, for example because the
        // number was refused, the assertion names the phone.
        String sms = server.lastSms(phone);
        assertNotNull("no SMS sent to " + phone, sms);
        // The broadcast carries a SUCCESS status and the whole message text, the two extras a
        // retriever receiver reads. The screen is expected to take the code from that text itself.
        activity.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms));
    }

    /**
     * The Facebook button, then the SDK's answer handed back to the login screen: the login request
     * it started, with the access token Facebook gives for that user.
     */
    static void facebookSuccess(LoginMainActivity login, String token) throws Exception {
        login.findViewById(R.id.fb_login_button).performClick();
        // The click must have started FacebookActivity for a result. The request inside its extras
        // is what the answer is built from below.
        ShadowActivity.IntentForResult sent = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), sent.intent.getComponent().getClassName());
        Bundle extras = sent.intent.getBundleExtra("com.facebook.LoginFragment:Request");
        // The bundle holds Facebook SDK parcelables, so the SDK's class loader is set before
        // reading request, or unparceling it would fail.
        extras.setClassLoader(FacebookActivity.class.getClassLoader());
        Parcelable request = extras.getParcelable("request");
        // The token expires one hour (3600000 ms) from now, belongs to user id "user" and grants
        // the email permission. The given token string picks which server account the login
        // resolves to, as the two Facebook tests show.
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), "user", Collections.singleton("email"),
                null, null, null, new Date(System.currentTimeMillis() + 3600_000L), null, null);
        // createTokenResult is not public, so it is looked up by name, with the request's runtime
        // class as its first parameter type, and then made accessible.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, accessToken));
        // The result is handed back as RESULT_OK for the original intent, so the activity's result
        // handling runs as if Facebook itself had answered.
        shadowOf(login).receiveResult(sent.intent, Activity.RESULT_OK, result);
    }

    /** The login screen has handed over to the home screen with a session: shows it. */
    static HomeScreenActivity homeOpenedFrom(Activity login) {
        // The intent the login screen started is reused to build home, so home receives whatever
        // extras login put in.
        Intent next = started(login, HomeScreenActivity.class);
        assertTrue(login.isFinishing());
        // Before home is built, the login screen must already be finishing and must have stored a
        // connect.sid cookie.
        assertNotNull(FenviZaApplication.getInstance().getSharedPreferenceItem("connect.sid"));
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, next).setup().get();
        // Home counts as shown once its fragment manager holds a fragment under HOME_FRAGMENT_TAG.
        waitFor("home screen", () -> home.getSupportFragmentManager()
                .findFragmentByTag(FenviZaConstant.HOME_FRAGMENT_TAG) != null);
        return home;
    }

    /** A column of the customer row the app stored for that email (the database outlives a test). */
    static String customer(String email, String column) {
        String[] value = {null};
        // The query is polled because the row can be written after the hand-off. It matches
        // vUserName to the email and reads the requested column of the first row.
        waitFor("customer row", () -> {
            try (Cursor c = DatabaseWrapper.getInstance(FenviZaApplication.getInstance())
                    .query(FenviZaConstant.CUSTOMER_TABLE, new String[]{column}, "vUserName = ?", new String[]{email}, null)) {
                // A null cursor or an empty result leaves the value null, so the condition stays
                // false and the polling goes on.
                if (c != null && c.moveToFirst()) value[0] = c.getString(0);
            }
            return value[0] != null;
        });
        return value[0];
    }
}
