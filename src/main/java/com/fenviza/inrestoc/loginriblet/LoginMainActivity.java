/*
 * Drives the app's login screen: email/password sign-in, a sign-up flow that confirms a phone
 * number by one-time code before collecting email and password, and a Facebook login that then
 * asks for a phone number and runs the same code check. The activity is the view for
 * LoginPresenter. Button handlers pass form values to the presenter, and the presenter's view
 * callbacks switch which containers are visible and show progress or Snackbar messages. Every
 * field is bound by initUI, which runs only once a login layout has been set, so the display
 * methods assume that has happened. An SMS Retriever receiver is registered while a code is
 * awaited and dropped after the first message or when the activity is destroyed.
 */
package com.fenviza.inrestoc.loginriblet;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.smsretriever.SMSBroadcastReceiver;
import com.fenviza.inrestoc.util.IntentTools;
import com.fenviza.inrestoc.util.StringTools;
import com.fenviza.inrestoc.util.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.jetbrains.annotations.NotNull;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements the presenter's view interface, shared focus validation for several fields, Google
 * API client callbacks and the OTP listener. Most widget fields stay null until initUI binds them.
 */
public class LoginMainActivity extends AppCompatActivity implements LoginPresenter.View, View.OnFocusChangeListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SMSBroadcastReceiver.OTPReceiveListener {

    private RelativeLayout progressBar;
    private Button sendOtpButton;
    private LoginButton loginButton;
    private LinearLayout getPhoneNoContainer, buttonContainer;
    private LinearLayout verifyOtpContainer;
    private TextView phoneNumForOtp;
    private TextView orText;
    private Button mGetAuthCodeBtn;
    private EditText mUserName;
    private EditText mPhoneNo;
    private EditText otpEditText;
    private Button resendOtp;

    private EditText mFbPhoneNo;
    private TextView mCountryInfo;
    private EditText emailId;
    private EditText newEmailId;

    private EditText mPassword;
    private EditText mConfirmPassword;
    private RelativeLayout userInfoLayout;
    private Button signupButton;
    /**
     * Created in initFacebookLogin; onActivityResult forwards every result except the phone-hint
     * one to it so the Facebook SDK can call the registered callback.
     */
    CallbackManager callbackManager;

    private TextInputLayout mPhoneNoCont;
    private TextInputLayout setEmailCont;
    private TextInputLayout emailCont;
    private RelativeLayout mContainerlayout;

    private TextInputLayout mPasswordConfirmCont;

    private TextView mSignIn;
    private TextView mSignup;

    private LinearLayout mSigninContainer;
    private LinearLayout mSignupContainer;

    /**
     * Built in onCreate with this activity as its view; every form action is handed to it.
     */
    private LoginPresenter mPresenter;
    /**
     * Client for the Credentials API, used only by requestHint to build the phone-number picker
     * intent.
     */
    private GoogleApiClient mCredentialsApiClient = null;
    private EditText mLoginEmail;
    /**
     * Request code that marks the hint picker's result in onActivityResult.
     */
    private int RC_HINT = 2;
    private SMSBroadcastReceiver.OTPReceiveListener otpReceiver = this;
    /**
     * Current SMS receiver, or null when none is registered; unregisterOtpReceiver resets it so
     * the null check there can be repeated.
     */
    private SMSBroadcastReceiver smsBroadcast = null;

    /**
     * Hashes each signing certificate of this package with MessageDigest "SHA" and logs the Base64
     * text; each failure is logged and swallowed, so it never stops onCreate.
     */
    private void getKeyHash() {
        try {
            android.content.pm.PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyhash = new String(Base64.encode(md.digest(), 0));
                Log.e("keyhash", "keyhash= " + keyhash);
                System.out.println("keyhash= " + keyhash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
    }

    /**
     * Needs the login layout to be set already because it looks up the Facebook button; it also
     * creates the callback manager that onActivityResult depends on.
     */
    private void initFacebookLogin() {

        loginButton = (LoginButton)findViewById(R.id.fb_login_button);
        loginButton.setReadPermissions("email");
        callbackManager = CallbackManager.Factory.create();

        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {

                // The spinner stays up until the presenter reports a screen change or an error.
                showProgressBar(true);

                String accessToken = loginResult.getAccessToken().getToken();
                // send request to server to get user info from facebook.
                mPresenter.onFacebookLoginSuccess(accessToken);
            }

            // A cancelled login leaves the screen as it was and hides nothing.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                onFacebookLoginFailed();
            }
        });
    }

    /**
     * Sets up the login layout for the Facebook phone-number path when the presenter asks for it
     * before any layout exists; it repeats the setup of showLoginScreen without the logout and
     * preference reset.
     */
    private void initLoginForOtp() {

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.login_screen);

        initUI();
        initFacebookLogin();
    }

    /**
     * Binds every widget and attaches every handler for the login layout; all later display
     * methods rely on the fields set here.
     */
    private void initUI() {

        Utils.checkForPermissions(this);

        emailId = (EditText)findViewById(R.id.email_id);
        // Prefills the sign-in fields from the stored "username" and "password" preferences and
        // puts the cursor after the text.
        emailId.setText(FenviZaApplication.getInstance().getSharedPreferenceItem("username"));
        emailId.setSelection(emailId.getText().toString().length());

        ((EditText)findViewById(R.id.password)).setText(FenviZaApplication.getInstance().getSharedPreferenceItem("password"));
        ((EditText)findViewById(R.id.password)).setSelection(((EditText)findViewById(R.id.password)).getText().toString().length());

        findViewById(R.id.sign_in_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the fields at click time rather than from the bound emailId field, so
                // whatever is typed then is sent.
                showProgressBar(true);

                String emailId = ((EditText)findViewById(R.id.email_id)).getText().toString();
                String password = ((EditText)findViewById(R.id.password)).getText().toString();

                mPresenter.handleLogin(emailId, password);
                findViewById(com.fenviza.inrestoc.R.id.progressBar).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.btn_forgotpwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current sign-in email so the forgot-password screen can start with
                // it.
                IntentTools.startForgotScreen(v.getContext(), emailId.getText().toString());
            }
        });

        // The spinner starts hidden; showProgressBar later toggles this same view through the
        // progressBar field.
        findViewById(com.fenviza.inrestoc.R.id.progressBar).setVisibility(View.GONE);

        mSignIn = (TextView)findViewById(R.id.signin);
        mSignup = (TextView)findViewById(R.id.signup);
        mSigninContainer = (LinearLayout)findViewById(R.id.login_layout);
        mSignupContainer = (LinearLayout)findViewById(R.id.signup_layout);

        // Tab switch: the selected tab gets the filled background and white text, the other the
        // disabled background and black text, and only its form stays visible.
        mSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mSignIn.setBackgroundResource(R.drawable.signin_selected);
                mSignIn.setTextColor(Color.WHITE);

                mSignup.setTextColor(Color.BLACK);
                mSignup.setBackgroundResource(R.drawable.signup_bg_disabled);
                mSigninContainer.setVisibility(View.VISIBLE);
                mSignupContainer.setVisibility(View.GONE);
                Utils.hideSoftKeyboard(mSigninContainer);
            }
        });

        mSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mSignIn.setBackgroundResource(R.drawable.signin_disabled);
                mSignup.setBackgroundResource(R.drawable.signup_selected);
                mSignIn.setTextColor(Color.BLACK);
                mSignup.setTextColor(Color.WHITE);
                mSigninContainer.setVisibility(View.GONE);
                mSignupContainer.setVisibility(View.VISIBLE);
                Utils.hideSoftKeyboard(mSignupContainer);

                // Opens the phone-number picker only when the field is empty, so a number already
                // typed or picked is not replaced. mPhoneNo is bound further down in initUI, which
                // finishes before any click can run.
                if (TextUtils.isEmpty(mPhoneNo.getText().toString())) {
                    requestHint();
                }

            }
        });

        mGetAuthCodeBtn = (Button)findViewById(R.id.get_auth_code_btn);
        mUserName = (EditText)findViewById(R.id.user_name);
        mPhoneNo = (EditText)findViewById(R.id.phone_no);

        mGetAuthCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a name and a phone number that passes StringTools.isValidPhoneNo;
                // otherwise only a Snackbar is shown and nothing is sent.
                if (mUserName.getText().length() >0 && mPhoneNo.getText().length() >0
                        && StringTools.isValidPhoneNo(mPhoneNo.getText().toString())) {

                    showProgressBar(true);
                    // Disabled to block repeat requests while one is in flight;
                    // enableRegisterButton turns it back on.
                    mGetAuthCodeBtn.setEnabled(false);
                    mPresenter.getOTP(mUserName.getText().toString(), mPhoneNo.getText().toString());
                } else {

                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.get_auth_error_msg), Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        verifyOtpContainer = (LinearLayout)findViewById(R.id.verify_otp);
        buttonContainer = (LinearLayout) findViewById(R.id.btn_container);
        orText = (TextView)findViewById(R.id.or_text);
        phoneNumForOtp = (TextView)findViewById(R.id.requestednumber);
        resendOtp = (Button)findViewById(R.id.resendotp);

        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressBar(true);
                // Resends to the number of whichever flow is active: the Facebook phone field or
                // the sign-up phone field.
                if (mPresenter.isForFacebookLogin()) {
                    mPresenter.getOTP(mUserName.getText().toString(), mFbPhoneNo.getText().toString());
                } else {
                    mPresenter.getOTP(mUserName.getText().toString(), mPhoneNo.getText().toString());
                }
            }
        });

        otpEditText = (EditText)findViewById(R.id.otp_et);

        otpEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Verification starts as soon as the field holds exactly four characters, whether
                // typed or filled by setOtp. For example, typing 1, 2, 3, 4 sends "1234" on the
                // fourth key, and deleting a fifth character back to four sends it again.
                // progressBar is bound a few lines below, before any text can change.
                if (otpEditText.getText().toString().length() == 4) {
                    progressBar.setVisibility(View.VISIBLE);
                    if (mPresenter.isForFacebookLogin()) {
                        mPresenter.verifyOTP(otpEditText.getText().toString(), mFbPhoneNo.getText().toString());
                    } else {
                        mPresenter.verifyOTP(otpEditText.getText().toString(), mPhoneNo.getText().toString());
                    }
                    Utils.hideSoftKeyboard(otpEditText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        userInfoLayout = (RelativeLayout)findViewById(R.id.userinfo);
        progressBar = (RelativeLayout)findViewById(com.fenviza.inrestoc.R.id.progressBar);

        signupButton = (Button)findViewById(R.id.signupbtn);
        newEmailId = (EditText)findViewById(R.id.set_email_id);
        setEmailCont = (TextInputLayout)findViewById(R.id.text_input_layout_email_id);
        mPassword = (EditText)findViewById(R.id.set_password);
        mConfirmPassword = (EditText)findViewById(R.id.password_confirm);
        mPasswordConfirmCont = (TextInputLayout)findViewById(R.id.text_input_layout_pw_confirm);
        mLoginEmail = (EditText) findViewById(R.id.email_id);
        emailCont = (TextInputLayout) findViewById(R.id.text_input_layout_id);

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isAccountFieldsValid()) {

                    showProgressBar(true);
                    // Registration sends the phone number and name entered at the code step
                    // together with the new email and password.
                    mPresenter.registerAccount(newEmailId.getText().toString(), mPassword.getText().toString(),
                            mPhoneNo.getText().toString(), mUserName.getText().toString());
                } else {

                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.reg_btn_error_msg_account_reg), Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        // One listener checks several fields; emailId and mLoginEmail are the same view.
        // set_email_id has no case in onFocusChange, so its format is checked only by
        // isAccountFieldsValid.
        mPhoneNo.setOnFocusChangeListener(this);
        newEmailId.setOnFocusChangeListener(this);
        mLoginEmail.setOnFocusChangeListener(this);
        mConfirmPassword.setOnFocusChangeListener(this);

        mPhoneNoCont = (TextInputLayout)findViewById(R.id.text_input_layout_pn);

        CheckBox showPassword = (CheckBox)findViewById(R.id.show_password);
        showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checked shows both password fields as plain text; unchecked puts back a new
                // masking transformation on each.
                if (isChecked) {
                    mConfirmPassword.setTransformationMethod(null);
                    mPassword.setTransformationMethod(null);
                } else {
                    mConfirmPassword.setTransformationMethod(new PasswordTransformationMethod());
                    mPassword.setTransformationMethod(new PasswordTransformationMethod());
                }

            }
        });

        getPhoneNoContainer = (LinearLayout)findViewById(R.id.getotp);
        sendOtpButton = (Button)findViewById(R.id.sendotp);

        mFbPhoneNo = (EditText)findViewById(R.id.fb_phonenumber);
        mCountryInfo = (TextView)findViewById(R.id.countryInfo);

        mContainerlayout = (RelativeLayout)findViewById(R.id.container);

        // Hides the keyboard on any touch-down on the background; returning false lets the touch
        // continue to other handlers.
        mContainerlayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    Utils.hideSoftKeyboard(mContainerlayout);
                }
                return false;
            }
        });

        sendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Facebook path: only the phone number is checked here, because the name came from
                // the Facebook data in displayGetPhoneNoScreen.
                if (mFbPhoneNo.getText().length() > 0 && StringTools.isValidPhoneNo(mFbPhoneNo.getText().toString())) {

                    showProgressBar(true);
                    sendOtpButton.setEnabled(false);
                    mPresenter.getOTP(mUserName.getText().toString(), mFbPhoneNo.getText().toString());
                } else {
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.phone_number_error), Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    private boolean isAccountFieldsValid() {

        if (newEmailId.getText().length() == 0
                || mPassword.getText().length() == 0
                ||  mConfirmPassword.getText().length() == 0) {
            return false;
        }

        boolean isEmailValid = StringTools.isValidEmail(newEmailId.getText().toString().trim());

        if (!isEmailValid) {
            setEmailCont.setErrorEnabled(true);
            setEmailCont.setError(getString(R.string.email_invalid_account_reg));
            return false;
        }

        if (!mPassword.getText().toString().equals(mConfirmPassword.getText().toString())) {
            mPasswordConfirmCont.setErrorEnabled(true);
            mPasswordConfirmCont.setError(getString(R.string.password_different_account_reg));
            return false;
        }

        return true;
    }

    /**
     * Asks Play services for a picker of the device's phone numbers; the chosen credential comes
     * back to onActivityResult under RC_HINT. Any failure to launch it is only logged.
     */
    @SuppressLint("LongLogTag")
    private void requestHint() {
        HintRequest hintRequest =new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();

        PendingIntent mIntent = Auth.CredentialsApi.getHintPickerIntent(mCredentialsApiClient, hintRequest);
        try {
            startIntentSenderForResult(mIntent.getIntentSender(), RC_HINT, null, 0, 0, 0);
        } catch (Exception  e) {
            Log.e("Error In getting Message",e.getMessage());
        }
    }

    /**
     * Starts SMS Retriever listening; the returned task is not observed, and a matching message
     * arrives as a broadcast to the receiver set up in registerOtpReceiver.
     */
    private void startSMSListener() {
        SmsRetrieverClient mClient = SmsRetriever.getClient(this);
        mClient.startSmsRetriever();
    }

    /**
     * Wraps the base context with Calligraphy so its font settings apply to the views this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void displayForgetPwd() {
        findViewById(R.id.btn_forgotpwd).setVisibility(View.VISIBLE);
    }

    /**
     * A null mUserName means no login layout has been set up yet, so it is built first. The
     * Facebook name is stored in the hidden name field, because the get-code handlers send
     * mUserName with the phone number.
     */
    @Override
    public void displayGetPhoneNoScreen(FenviZaJSONParser.FacebookData fbData) {

        if (mUserName == null) {
            initLoginForOtp();
        }
        mUserName.setText(fbData.name);
        showProgressBar(false);

        // Hides every other part of the screen so only the Facebook phone-number form is left.
        orText.setVisibility(View.GONE);
        verifyOtpContainer.setVisibility(View.GONE);
        mSigninContainer.setVisibility(View.GONE);
        mSignupContainer.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
        buttonContainer.setVisibility(View.GONE);
        getPhoneNoContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void displayHomeScreen() {
        IntentTools.startHomeScreen(this);
        finish();
    }

    @Override
    public void displayOTPExpired(String errorMessage) {
        showProgressBar(false);
        Utils.hideSoftKeyboard(otpEditText);

        // A null message falls back to the default expired-code text; the field is then cleared so
        // a new four-character code can trigger verification again.
        if (errorMessage == null) {
            Snackbar.make(findViewById(android.R.id.content), R.string.otp_expired, Snackbar.LENGTH_SHORT).show();
        } else {
            Snackbar.make(findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_SHORT).show();
        }
        otpEditText.setText("");
    }

    @Override
    public void displayRegistrationError() {
        showProgressBar(false);
        Snackbar.make(findViewById(android.R.id.content), "Could not register. Please enter a new login credentials or please contact server admin.", Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Once the code is accepted, the code form is swapped for the email and password form that
     * signupButton submits.
     */
    @Override
    public void displaySetPasswordScreen() {

        showProgressBar(false);
        verifyOtpContainer.setVisibility(View.GONE);
        userInfoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void displayVerifyOtpScreen() {

        showProgressBar(false);
        verifyOtpContainer.setVisibility(View.VISIBLE);
        mSigninContainer.setVisibility(View.GONE);
        mSignupContainer.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
        buttonContainer.setVisibility(View.GONE);
        orText.setVisibility(View.GONE);

        // Shows the number the code was sent to, taken from the field that matches the active
        // flow.
        phoneNumForOtp.setText(mPresenter.isForFacebookLogin() ? mFbPhoneNo.getText() : mPhoneNo.getText());
        getPhoneNoContainer.setVisibility(View.GONE);
    }

    /**
     * Re-enables both get-code buttons, whichever flow disabled one of them.
     */
    @Override
    public void enableRegisterButton() {
        mGetAuthCodeBtn.setEnabled(true);
        sendOtpButton.setEnabled(true);
    }

    @Override
    public void finishAndStartHomeScreen() {
        IntentTools.startHomeScreen(LoginMainActivity.this);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful hint result is handled here; its id has the literal "+91" removed
        // before it goes into the phone field. Every other result is passed to the Facebook
        // callback manager.
        if (requestCode == RC_HINT && resultCode == RESULT_OK) {
            Credential cred = data.getParcelableExtra(Credential.EXTRA_KEY);
            mPhoneNo.setText(cred.getId().replace("+91", ""));
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigReceived() {

        // A single length filter capped at 10 characters replaces any filters already on both
        // phone fields, so an 11th typed digit is rejected. Both fields must already be bound by
        // initUI.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(10);

        mPhoneNo.setFilters(FilterArray);
        mFbPhoneNo.setFilters(FilterArray);
    }

    /**
     * No layout is set here; the screen comes later from showSplashScreen, showLoginScreen or
     * initLoginForOtp. The presenter is created before the Credentials client, and only
     * requestHint uses that client.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPresenter = new LoginPresenter(this);

        mPresenter.onCreate();
        mCredentialsApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(Auth.CREDENTIALS_API)
                .build();

        getKeyHash();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the activity is torn down; the null check in unregisterOtpReceiver
        // makes this a no-op if the receiver was already removed.
        unregisterOtpReceiver();
        super.onDestroy();
    }

    @Override
    public void onFacebookLoginFailed() {
        showProgressBar(false);
        Snackbar.make(findViewById(android.R.id.content), R.string.facebook_login_failed, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Validates a field when it loses focus. Email and phone are checked only when not empty, so
     * clearing them leaves any earlier error on screen. The confirm field is always compared:
     * password "abc" with an empty confirm shows the mismatch error, and equal values clear it.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        switch (v.getId()) {
            case R.id.email_id:
                if(!TextUtils.isEmpty(emailId.getText().toString()) && !hasFocus) {

                    if (!StringTools.isValidEmail(emailId.getText().toString())) {

                        emailCont.setErrorEnabled(true);
                        emailCont.setError(getString(R.string.email_invalid_account_reg));
                    } else {
                        emailCont.setErrorEnabled(false);
                        emailCont.setError(null);
                    }
                }
                break;
            case R.id.phone_no:
                if(!hasFocus && !TextUtils.isEmpty(mPhoneNo.getText().toString())) {

                    if (!StringTools.isValidPhoneNo(mPhoneNo.getText().toString())) {

                        mPhoneNoCont.setErrorEnabled(true);
                        mPhoneNoCont.setError(getString(R.string.phone_no_invalid_account_reg));
                    } else {
                        mPhoneNoCont.setErrorEnabled(false);
                        mPhoneNoCont.setError(null);
                    }
                }
                break;
            case R.id.password_confirm:
                if (!hasFocus) {
                    if (!mPassword.getText().toString().equals(mConfirmPassword.getText().toString())) {
                        mPasswordConfirmCont.setErrorEnabled(true);
                        mPasswordConfirmCont.setError(getString(R.string.password_different_account_reg));
                    } else {
                        mPasswordConfirmCont.setErrorEnabled(false);
                        mPasswordConfirmCont.setError(null);
                    }
                }
                break;
            default:
        }
    }

    /**
     * A failed sign-in also reveals the forgot-password button.
     */
    @Override
    public void onLoginAttemptFailed() {
        showProgressBar(false);
        Snackbar.make(findViewById(android.R.id.content), R.string.invalid_login, Snackbar.LENGTH_SHORT).show();

        displayForgetPwd();
    }

    /**
     * Writes whatever the receiver delivers into the code field (only when that field is on
     * screen) and then stops listening, so one message is used per registration.
     */
    @Override
    public void onOTPReceived(@NotNull String message) {
        setOtp(message);
        unregisterOtpReceiver();
    }

    @Override
    public void onOTPTimeOut() {
        showProgressBar(false);
        Utils.hideSoftKeyboard(otpEditText);
        Snackbar.make(findViewById(android.R.id.content), "OTP Timeout. Please try again", Snackbar.LENGTH_SHORT).show();
        otpEditText.setText("");
    }

    /**
     * Closes the login screen on resume when a "connect.sid" preference is stored and no Facebook
     * token is active.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if ((FenviZaApplication.getInstance().getSharedPreferenceItem("connect.sid") != null) &&
                (AccessToken.getCurrentAccessToken() == null)) {
            finish();
        }
    }

    @Override
    public void otherError() {
        showProgressBar(false);
        Snackbar.make(findViewById(android.R.id.content), R.string.other_error, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Reuses an existing receiver object, starts the retriever, points the receiver back at this
     * activity and registers it for SMS_RETRIEVED_ACTION.
     */
    @Override
    public void registerOtpReceiver() {

        if (smsBroadcast == null) {
            smsBroadcast = new SMSBroadcastReceiver();
        }

        startSMSListener();

        smsBroadcast.initOTPListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);

        // Play services sends the broadcast, so the receiver is exported (Android 14 requires saying so; the flag exists from 13).
        if (android.os.Build.VERSION.SDK_INT >= 33) this.registerReceiver(smsBroadcast, intentFilter, Context.RECEIVER_EXPORTED);
        else this.registerReceiver(smsBroadcast, intentFilter);
    }

    /**
     * isShown is true only when the field and all its ancestors are visible, so a code arriving
     * while the code form is hidden is ignored.
     */
    @Override
    public void setOtp(String otp) {
        if (otpEditText != null && otpEditText.isShown()) {
            otpEditText.setText(otp);
        }
    }

    @Override
    public void showAlreadyRegisteredError() {
        showProgressBar(false);
        Snackbar.make(findViewById(android.R.id.content), R.string.email_registered, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Resets to a fresh login layout: logs out any active Facebook session and clears the
     * "fbphoneset" preference before rebinding every widget.
     */
    @Override
    public void showLoginScreen() {

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.login_screen);

        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
        FenviZaApplication.getInstance().setSharedPreferenceItem("fbphoneset", null);
        initUI();
        initFacebookLogin();
    }

    @Override
    public void showNetworkError() {
        showProgressBar(false);
        Snackbar.make(findViewById(android.R.id.content), R.string.could_not_connect, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showOtpRequestError() {
        showProgressBar(false);
        Utils.hideSoftKeyboard(otpEditText);
        Snackbar.make(findViewById(android.R.id.content), "Could not get OTP due to server issue.", Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Toggles the overlay bound in initUI, so it needs a login layout set first.
     */
    @Override
    public void showProgressBar(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the content with the splash layout; no fields are bound, so the form display
     * methods need showLoginScreen or initLoginForOtp first.
     */
    @Override
    public void showSplashScreen() {

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.splash_screen);
    }

    /**
     * Clears the field after unregistering so repeat calls do nothing and the next
     * registerOtpReceiver starts from a null receiver.
     */
    @Override
    public void unregisterOtpReceiver() {
        if (smsBroadcast != null) {
            this.unregisterReceiver(smsBroadcast);
            smsBroadcast = null;
        }
    }

    /**
     * Gives the presenter this activity as its Context.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * The connection callbacks take no action; requestHint uses the client without waiting for
     * onConnected.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
