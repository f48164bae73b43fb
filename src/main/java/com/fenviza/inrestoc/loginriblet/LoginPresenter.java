/*
 * Drives the login screen: user actions become interactor requests, and interactor callbacks
 * become View updates. Each request builds a new interactor with this presenter as its callback,
 * so every result comes back through the Callback methods below. A LoginRouter records which flow
 * is active (normal sign-in, sign-up, Facebook sign-in or complete). A successful login or account
 * creation marks the router complete and then fetches the app config, and onConfigReceived uses
 * that state to choose between the home screen and the login screen. In the Facebook flow the
 * FacebookData is kept in the router until OTP verification supplies a confirmed phone number.
 */
package com.fenviza.inrestoc.loginriblet;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.database.DatabaseWrapper;

public class LoginPresenter
        implements LoginInteractor.Callback, AppConfigInteractor.Callback,
        UserRegistrationInteractor.Callback,
        FacebookLoginInteractor.Callback{

    private static final String TAG = "LoginPresenter";

    /**
     * Screen operations the presenter drives; all UI effects in this class go through mView.
     */
    interface View{
        Context getContext();
        void showSplashScreen();
        void showLoginScreen();
        void otherError();
        void showNetworkError();
        void showProgressBar(boolean enabled);
        void onLoginAttemptFailed();
        void onFacebookLoginFailed();
        void displayHomeScreen();
        void displayGetPhoneNoScreen(FenviZaJSONParser.FacebookData data);
        void enableRegisterButton();
        void displayVerifyOtpScreen();
        void showOtpRequestError();
        void displaySetPasswordScreen();
        void setOtp(String OTP);
        void unregisterOtpReceiver();
        void registerOtpReceiver();
        void displayRegistrationError();
        void displayOTPExpired(String message);
        void onConfigReceived();
        void showAlreadyRegisteredError();
        void finishAndStartHomeScreen();
    }

    private View mView;
    /**
     * Created once per presenter, so the flow state persists across the asynchronous callbacks for
     * this screen.
     */
    private LoginRouter mRouter;

    public LoginPresenter(View view) {
        this.mView = view;
        mRouter = new LoginRouter();
    }


    @Override
    public void otpExpired(String message) {
        mView.displayOTPExpired(message);
    }

    @Override
    public void onErrorReceived() {
        // Only hides the progress bar; the specific error is reported through its own callback.
        mView.showProgressBar(false);
    }

    @Override
    public void onFacebookLoginFailed() {
        mView.onFacebookLoginFailed();
    }

    @Override
    public void onOtpRequested() {
        mView.displayVerifyOtpScreen();
    }

    //Whether the current login flow is a Facebook sign-in
    public boolean isForFacebookLogin(){
        return (mRouter.getCurrentState() == LoginRouter.LOGIN_STATE.FACEBOOK_SIGN_IN);
    }

    @Override
    public void onOtpVerificationSuccess(String phoneNo) {
        // In the Facebook flow the OTP has confirmed the number the user typed, so the saved
        // FacebookData is stored with that number and the account counts as created. In any other
        // flow, sign-up continues to the password screen.
        if(mRouter.getCurrentState() == LoginRouter.LOGIN_STATE.FACEBOOK_SIGN_IN){
            UserRegistrationInteractor interactor = new UserRegistrationInteractor(this);
            // The cast relies on fbLoginSuccess or onCreate having set the state object after
            // entering FACEBOOK_SIGN_IN, because setLoginState clears the object.
            FenviZaJSONParser.FacebookData fbData = (FenviZaJSONParser.FacebookData)mRouter.getStateObject();
            // Clears the name kept by fbLoginSuccess, since the phone-number step is now finished.
            FenviZaApplication.getInstance().setSharedPreferenceItem("fbusername", null);
            interactor.storeCustomerDataToDB(fbData.email, fbData.name, phoneNo);
            onAccountCreated();
        } else {
            mView.displaySetPasswordScreen();
        }
    }

    @Override
    public void registerError() {
        mView.displayRegistrationError();
    }

    @Override
    public void onOtpReceived(String OTP) {
        mView.setOtp(OTP);
    }

    @Override
    public Context getContext() {
        return mView.getContext();
    }

    @Override
    public void otherError() {
        mView.otherError();
    }

    @Override
    public void networkError() {
        mView.showNetworkError();
    }

    @Override
    public void invalidLogin() {
        mView.onLoginAttemptFailed();
    }

    @Override
    public void alreadyRegistered() {
        mView.showAlreadyRegisteredError();
    }

    @Override
    public void onLoginSuccess() {
        // The state must be set before the config request, so that onConfigReceived routes to the
        // home screen.
        mRouter.setLoginState(LoginRouter.LOGIN_STATE.LOGIN_COMPETE);
        new AppConfigInteractor(this).getAppConfig();
    }


    @Override
    public void registerOtpReceiver() {
        mView.registerOtpReceiver();
    }

    @Override
    public void otpServerError() {
        mView.showOtpRequestError();
    }

    @Override
    public void onRegistrationError() {
        // Re-enables the register button so the user can retry; the interactor reports the error
        // itself through a separate callback.
        mView.enableRegisterButton();
    }

    public void getOTP(String userName, String contactNo){
        new UserRegistrationInteractor(this).getAuthCodeFromServer(userName, contactNo);
    }

    @Override
    public void fbLoginSuccess(FenviZaJSONParser.FacebookData facebookData){
        // A null result only logs and leaves the screen unchanged.
        if(facebookData == null){
            Log.i(TAG, "fbLoginSuccess, result is null");
            return;
        }
        // If Facebook supplied a phone number, the account is stored and completed at once with no
        // OTP step.
        if(facebookData.phoneNumber != null
                && !TextUtils.isEmpty(facebookData.phoneNumber)){
            UserRegistrationInteractor interactor = new UserRegistrationInteractor(this);
            interactor.storeCustomerDataToDB(facebookData.email, facebookData.name, facebookData.phoneNumber);
            onAccountCreated();
        } else {
            // Keeps the name in a preference so that onCreate can rebuild the FacebookData if the
            // app restarts before a phone number is entered.
            FenviZaApplication.getInstance().setSharedPreferenceItem("fbusername", facebookData.name);
            // setLoginState must come before setStateObject, because changing state discards the
            // object.
            mRouter.setLoginState(LoginRouter.LOGIN_STATE.FACEBOOK_SIGN_IN);
            mRouter.setStateObject(facebookData);
            mView.displayGetPhoneNoScreen(facebookData);
        }
    }

    public void handleLogin(String userName, String password){
        mRouter.setLoginState(LoginRouter.LOGIN_STATE.NORMAL_SIGNIN);
        LoginInteractor interactor = new LoginInteractor(this);
        // The guard skips trimming for null or empty input; for example, "  bob " becomes "bob".
        // The password is sent untrimmed.
        if(!TextUtils.isEmpty(userName))
            userName = userName.trim();
        interactor.handleLogin(userName, password);
    }

    @Override
    public void onAccountCreated() {
        mRouter.setLoginState(LoginRouter.LOGIN_STATE.LOGIN_COMPETE);
        AppConfigInteractor interactor = new AppConfigInteractor(this);
        interactor.getAppConfig();
    }

    @Override
    public void onConfigReceived() {
        // Config is fetched both at startup with no session (from onCreate) and after login or
        // account creation; the router state tells the two cases apart.
        if(mRouter.getCurrentState() == LoginRouter.LOGIN_STATE.LOGIN_COMPETE){
            mView.displayHomeScreen();
        } else {
            //Not logged in yet, continue with the login screen
            FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);
            mView.onConfigReceived();
        }
    }

    public void verifyOTP(String OTP, String phoneNo){
        new UserRegistrationInteractor(this).verifyOTP(OTP, phoneNo);
    }

    public void registerAccount(String userName, String password, String phoneNo, String customerName){
        // Sign-up success arrives through onOtpVerificationSuccess (password screen) or
        // onAccountCreated, depending on which request answers.
        mRouter.setLoginState(LoginRouter.LOGIN_STATE.SIGN_UP);
        UserRegistrationInteractor interactor = new UserRegistrationInteractor(this);
        interactor.registerAccount(userName, password, phoneNo, customerName);
    }

    public void onCreate(){
       String sessionID = FenviZaApplication.getInstance().getSharedPreferenceItem("connect.sid");
        // There are three cases. A session plus a Facebook token with Facebook login not complete
        // resumes the phone-number step. A session alone goes straight home. No session shows the
        // login screen and fetches the config.
        if(sessionID != null && AccessToken.getCurrentAccessToken() != null
                && !FenviZaApplication.isFBLoginComplete()){
            FenviZaJSONParser.FacebookData fbData = new FenviZaJSONParser.FacebookData();
            fbData.name = FenviZaApplication.getInstance().getSharedPreferenceItem("fbusername");
            DatabaseWrapper wrapper = DatabaseWrapper.getInstance(getContext());
            Cursor cursor = wrapper.query("customer_table", null, null, null, null);
            if(cursor != null && cursor.moveToFirst()){
                // The email is read back from vUserName, because the Facebook flow stores the
                // email in that column through storeCustomerDataToDB. Only the first row is used.
                fbData.email = cursor.getString(cursor.getColumnIndex("vUserName"));
            }
            mRouter.setLoginState(LoginRouter.LOGIN_STATE.FACEBOOK_SIGN_IN);
            mRouter.setStateObject(fbData);
            mView.displayGetPhoneNoScreen(fbData);
        } else {
            if(sessionID != null){
                mView.finishAndStartHomeScreen();
            } else {
                mView.showLoginScreen();
                AppConfigInteractor interactor = new AppConfigInteractor(this);
                interactor.getAppConfig();
            }
        }
    }

    public void onFacebookLoginSuccess(String accessToken) {
        // The outcome arrives through this class's FacebookLoginInteractor.Callback methods,
        // fbLoginSuccess or onFacebookLoginFailed.
        FacebookLoginInteractor interactor = new FacebookLoginInteractor(this);
        interactor.onFacebookLogin(accessToken);
    }




}
