package com.fenviza.inrestoc.paypal;

import com.paypal.android.sdk.payments.PayPalConfiguration;

/**
 * The PayPal SDK configuration MenuCartFragment hands to PaymentActivity. It takes real payments
 * through PayPal's sandbox; the restaurant config carries no client id, so a live app sets
 * ENVIRONMENT_PRODUCTION and its client id here.
 */
public class PayPalConfig {
    public static PayPalConfiguration config = new PayPalConfiguration()
            .environment(PayPalConfiguration.ENVIRONMENT_SANDBOX);
}
