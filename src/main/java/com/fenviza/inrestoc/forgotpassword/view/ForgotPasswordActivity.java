/*
 * Lets a user ask for a password reset by email. onCreate sets a fullscreen layout, then runs
 * initUI before initializeListeners, because the click listener is attached to the submit button
 * that initUI looks up. A tap with non-empty text sends a JSON request through the app's request
 * manager, with the submit button disabled meanwhile. The response listener calls displayThankYou
 * and the error listener calls handleError; both turn the button back on.
 */
package com.fenviza.inrestoc.forgotpassword.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.forgotpassword.controller.ForgotPasswordErrorListener;
import com.fenviza.inrestoc.forgotpassword.controller.ForgotPasswordResponseListener;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ForgotPasswordActivity extends AppCompatActivity {
    private EditText mailID;
    private Button submit;
    private LinearLayout thankyouLayout, mContent;


    private void handleForgotPassword() {
        // The connectivity check comes first, so the button is disabled only when a request
        // actually goes out.
        if (Utils.isInternetAvailable(ForgotPasswordActivity.this)) {
            submit.setEnabled(false);
            String url = FenviZaConstant.serverURL + "/client/forgotpassword";

            JSONObject request = new JSONObject();

            try {
                // The typed text is prefixed with FenviZaConstant.RestaurantUniqueID with no
                // separator, so the server receives the two joined as one string.
                request.put("email", FenviZaConstant.RestaurantUniqueID + mailID.getText().toString());
                request.put("rest_name", getResources().getString(R.string.app_name));
            } catch (JSONException e) {
                // The request is still sent with whatever fields were put before the exception.
                e.printStackTrace();
            }
            FenviZaJsonObjectRequest forgetPasswordRequest = new FenviZaJsonObjectRequest(url, request, new ForgotPasswordResponseListener(ForgotPasswordActivity.this), new ForgotPasswordErrorListener(ForgotPasswordActivity.this));

            FenviZaNetworkReqManager.getInstance(ForgotPasswordActivity.this).sendRequest(forgetPasswordRequest);
        } else {
            Snackbar.make(findViewById(android.R.id.content), R.string.could_not_connect, Snackbar.LENGTH_SHORT).show();
            // Submit was never disabled on this path, so the user can simply tap again.
            submit.setEnabled(true);

        }
    }

    private void initUI() {
        mailID = (EditText) findViewById(R.id.mail_comment);
        // Prefills the field when the starting intent carries an "email" extra.
        Bundle b = getIntent().getExtras();
        if(b != null){
            if(b.getString("email") != null){
                mailID.setText(b.getString("email"));
            }
        }
        submit = (Button) findViewById(R.id.submit);
        thankyouLayout = (LinearLayout) findViewById(R.id.thankyouLayout);
        mContent = (LinearLayout) findViewById(R.id.editContentLayout);
        // The form starts visible and the thank-you panel hidden; displayThankYou swaps them.
        mContent.setVisibility(View.VISIBLE);
        thankyouLayout.setVisibility(View.GONE);
    }

    private void initializeListeners() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only emptiness is checked; no email format check is done before sending.
                if (mailID.getText() != null && mailID.getText().length() > 0) {
                    handleForgotPassword();
                    // The keyboard is hidden after the request has been queued, or after the
                    // offline snackbar is shown.
                    Utils.hideSoftKeyboard(mailID);
                } else {
                    Snackbar.make(findViewById(android.R.id.content), "Please enter proper Email ID", Snackbar.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Also hides submit, so no second reset request can be sent from this screen.
     */
    public void displayThankYou() {
        submit.setEnabled(true);
        mContent.setVisibility(View.GONE);
        thankyouLayout.setVisibility(View.VISIBLE);
        submit.setVisibility(View.GONE);
    }

    public void handleError(){
        submit.setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView inflates the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.forgot_password_activity);
        initUI();
        initializeListeners();
    }

}
