package com.fenviza.inrestoc.paypal;

import com.paypal.android.sdk.payments.PayPalConfiguration;

/**
 * The PayPal SDK configuration MenuCartFragment hands to PaymentActivity. The restaurant config
 * carries no PayPal client id, so the SDK runs in its no-network environment; a live app sets
 * ENVIRONMENT_PRODUCTION and its client id here.
 */
public class PayPalConfig {
    public static PayPalConfiguration config = new PayPalConfiguration()
            .environment(PayPalConfiguration.ENVIRONMENT_NO_NETWORK);
}
