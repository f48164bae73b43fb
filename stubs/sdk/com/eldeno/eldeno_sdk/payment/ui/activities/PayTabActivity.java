// Stand-in for the EldeNo payment SDK (com.eldeno.eldeno_sdk), which no registry serves. Written from
// the app's call (eldeno/EldeNoHelper.kt: the pt_* extras, started for a result) and the SDK fragments
// in src/main/java (TransactionResultFragment). No card is collected and nothing is charged: by default
// the payment is declined, unpaid.
package com.eldeno.eldeno_sdk.payment.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.eldeno.eldeno_sdk.payment.ui.fragments.TransactionResultFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

/**
 * Shows the transaction result for the order in the extras; its Continue button returns RESULT_OK with
 * pt_response_code ("100" when paid, "" otherwise) and pt_transaction_id.
 */
public class PayTabActivity extends FragmentActivity implements TransactionResultFragment.OnFragmentInteractionListener {
    /**
     * Test hook, set only by tests: true makes valid payments succeed (response code "100").
     * Default false: every payment ends unpaid.
     */
    public static boolean testPays = false;

    private static final Random RANDOM = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            String buttonColor = getIntent().getStringExtra("pay_button_color");
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, TransactionResultFragment.newInstance(result(getIntent()).toString(),
                            buttonColor, ""))
                    .commit();
        }
    }

    private static JSONObject result(Intent intent) {
        JSONObject result = new JSONObject();
        String email = intent.getStringExtra("pt_merchant_email");
        String secretKey = intent.getStringExtra("pt_secret_key");
        double amount = intent.getDoubleExtra("pt_amount", 0);
        try {
            result.put("amount", String.valueOf(amount));
            result.put("currency", intent.getStringExtra("pt_currency_code"));
            result.put("order_id", intent.getStringExtra("pt_order_id"));
            if (email == null || email.isEmpty() || secretKey == null || secretKey.isEmpty()) {
                result.put("response_code", "0");
                result.put("result", "Invalid merchant credentials");
            } else if (amount <= 0) {
                result.put("response_code", "0");
                result.put("result", "Invalid amount");
            } else if (!testPays) {
                result.put("response_code", "0");
                result.put("result", "The payment was not completed");
            } else {
                result.put("response_code", "100");
                result.put("result", "Payment is completed successfully");
                result.put("transaction_id", String.valueOf(100000 + RANDOM.nextInt(900000)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    @Override
    public void onFragmentInteraction(String responseCode, String transactionId, String PtToken, String PtTokenPass,
                                      String PtTokenEmail) {
        Intent data = new Intent();
        data.putExtra("pt_response_code", responseCode);
        data.putExtra("pt_transaction_id", transactionId);
        data.putExtra("pt_token", PtToken);
        data.putExtra("pt_token_customer_password", PtTokenPass);
        data.putExtra("pt_token_customer_email", PtTokenEmail);
        setResult(RESULT_OK, data);
        finish();
    }
}
