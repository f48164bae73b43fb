// Stand-in for the Paytm PG SDK (com.paytm.pgsdk), which no registry serves. Written from the app's
// calls (paytm/PaytmHelper.kt): only the members the app uses. No payment page is shown and nothing
// is charged: by default the customer backs out of the payment, unpaid.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class PaytmPGService {
    /**
     * Test hook, set only by tests: true makes the next transactions succeed (TXN_SUCCESS, RESPCODE
     * "01"). Default false: every transaction ends with onBackPressedCancelTransaction, unpaid.
     */
    public static boolean testPays = false;

    private static final String[] REQUIRED = {"MID", "ORDER_ID", "CUST_ID", "TXN_AMOUNT", "CHECKSUMHASH"};
    private static final Random RANDOM = new Random();

    private PaytmOrder order;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    /** The certificate is only needed for client authentication, which the app does not use (null). */
    public void initialize(PaytmOrder order, Object clientCertificate) {
        this.order = order;
    }

    /** Answers the callback on the main thread after returning, as the payment page would. */
    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        final PaytmOrder order = this.order;
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (order == null) {
                    callback.someUIErrorOccurred("Transaction not initialized");
                    return;
                }
                for (String key : REQUIRED) {
                    String value = order.params.get(key);
                    if (value == null || value.isEmpty()) {
                        callback.clientAuthenticationFailed("Missing parameter " + key);
                        return;
                    }
                }
                if (!testPays) {
                    callback.onBackPressedCancelTransaction();
                    return;
                }
                callback.onTransactionResponse(successResponse(order.params));
            }
        });
    }

    private static Bundle successResponse(Map<String, String> params) {
        Bundle response = new Bundle();
        response.putString("MID", params.get("MID"));
        response.putString("ORDERID", params.get("ORDER_ID"));
        response.putString("TXNAMOUNT", params.get("TXN_AMOUNT"));
        response.putString("CURRENCY", "INR");
        response.putString("TXNID", digits(20));
        response.putString("BANKTXNID", digits(12));
        response.putString("STATUS", "TXN_SUCCESS");
        response.putString("RESPCODE", "01");
        response.putString("RESPMSG", "Txn Success");
        response.putString("TXNDATE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.US).format(new Date()));
        response.putString("PAYMENTMODE", "PPI");
        response.putString("GATEWAYNAME", "WALLET");
        response.putString("BANKNAME", "WALLET");
        return response;
    }

    private static String digits(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append((char) ('0' + RANDOM.nextInt(10)));
        }
        return sb.toString();
    }
}
