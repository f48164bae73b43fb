// Stand-in for the Paytm PG SDK (com.paytm.pgsdk), which no registry serves. Written from the app's
// calls (paytm/PaytmHelper.kt): only the members the app uses.
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The order parameters of one transaction (MID, ORDER_ID, CUST_ID, TXN_AMOUNT, CHECKSUMHASH ...),
 * as the merchant server signed them.
 */
public class PaytmOrder {
    final Map<String, String> params;

    public PaytmOrder(Map<String, String> params) {
        this.params = new HashMap<>(params);
    }
}
