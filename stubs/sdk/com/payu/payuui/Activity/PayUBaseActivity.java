// Stand-in for the PayU India UI SDK (com.payu.payuui), which no registry serves. Written from the
// app's use of it (payu/PayUInteractor.java starts it for a result; fragments/MenuCartFragment.java
// reads the "payu_response" extra). No card is collected and nothing is charged: by default the
// payment fails, unpaid.
package com.payu.payuui.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

/**
 * Takes the payment parameters as extras and finishes with RESULT_OK and "payu_response": a JSON
 * string with the parameters and "status" ("success" when paid, "failure" otherwise).
 */
public class PayUBaseActivity extends Activity {
    /**
     * Test hook, set only by tests: true makes valid payments succeed (status "success").
     * Default false: every payment ends with status "failure", unpaid.
     */
    public static boolean testPays = false;

    public static final int PAYU_REQUEST_CODE = 100;
    public static final String TXNID = "txnid";
    public static final String AMOUNT = "amount";
    public static final String PRODUCT_INFO = "productinfo";
    public static final String FIRST_NAME = "firstname";
    public static final String EMAIL = "email";
    public static final String PHONE = "phone";

    private static final String[] PARAMS = {TXNID, AMOUNT, PRODUCT_INFO, FIRST_NAME, EMAIL, PHONE};
    private static final Random RANDOM = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("payu_response", response(getIntent()).toString());
        setResult(RESULT_OK, data);
        finish();
    }

    private static JSONObject response(Intent intent) {
        JSONObject response = new JSONObject();
        try {
            String error = null;
            for (String key : PARAMS) {
                String value = intent.getStringExtra(key);
                response.put(key, value);
                if (error == null && (value == null || value.isEmpty())) {
                    error = "Mandatory parameter " + key + " is missing";
                }
            }
            if (error == null && !(parseAmount(intent.getStringExtra(AMOUNT)) > 0)) {
                error = "Invalid amount";
            }
            if (error == null && !testPays) {
                error = "The payment was not completed";
            }
            if (error != null) {
                response.put("status", "failure");
                response.put("error_Message", error);
            } else {
                response.put("status", "success");
                response.put("mihpayid", String.valueOf(100000000L + (long) (RANDOM.nextDouble() * 900000000L)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return response;
    }

    private static double parseAmount(String amount) {
        try {
            return Double.parseDouble(amount);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
