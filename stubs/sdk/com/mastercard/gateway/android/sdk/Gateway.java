// Stand-in for the Mastercard Gateway Android SDK (com.mastercard.gateway.android.sdk), which no
// registry serves. Written from the app's calls (credimax/CredimaxPayActivity.kt): only the members
// the app uses. Nothing is sent anywhere: by default the session is not updated (unpaid).
package com.mastercard.gateway.android.sdk;

import android.os.Handler;
import android.os.Looper;

public class Gateway {
    /**
     * Test hook, set only by tests: true lets updateSession accept well-formed card details.
     * Default false: updateSession always answers onError, so no payment can follow.
     */
    public static boolean testPays = false;

    public enum Region {
        ASIA_PACIFIC
    }

    private String merchantId;
    private Region region;

    public Gateway setMerchantId(String merchantId) {
        this.merchantId = merchantId;
        return this;
    }

    public Gateway setRegion(Region region) {
        this.region = region;
        return this;
    }

    /** Puts the card details of the request on the session; answers on the main thread. */
    public void updateSession(final String sessionId, final String apiVersion, final GatewayMap request,
                              final GatewayCallback callback) {
        final String merchantId = this.merchantId;
        final Region region = this.region;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String error = check(merchantId, region, sessionId, apiVersion, request);
                if (error == null && !testPays) {
                    error = "The session was not updated";
                }
                if (error != null) {
                    callback.onError(new IllegalStateException(error));
                    return;
                }
                GatewayMap response = new GatewayMap()
                        .set("merchant", merchantId)
                        .set("session.id", sessionId)
                        .set("session.updateStatus", "SUCCESS")
                        .set("version", apiVersion);
                callback.onSuccess(response);
            }
        });
    }

    private static String check(String merchantId, Region region, String sessionId, String apiVersion, GatewayMap request) {
        if (merchantId == null || merchantId.isEmpty()) {
            return "Merchant id is not set";
        }
        if (region == null) {
            return "Region is not set";
        }
        if (sessionId == null || sessionId.isEmpty() || apiVersion == null || apiVersion.isEmpty()) {
            return "Session id and API version are required";
        }
        String prefix = "sourceOfFunds.provided.card.";
        Object name = request.at(prefix + "nameOnCard");
        if (name == null || name.toString().trim().isEmpty()) {
            return "Name on card is required";
        }
        Object number = request.at(prefix + "number");
        if (number == null || !luhn(number.toString())) {
            return "Invalid card number";
        }
        int month = toInt(request.at(prefix + "expiry.month"));
        int year = toInt(request.at(prefix + "expiry.year"));
        if (month < 1 || month > 12 || year < 0 || year > 99) {
            return "Invalid expiry date";
        }
        Object code = request.at(prefix + "securityCode");
        if (code == null || !code.toString().matches("\\d{3,4}")) {
            return "Invalid security code";
        }
        return null;
    }

    private static int toInt(Object value) {
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** 12 to 19 digits with a valid Luhn check digit. */
    private static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean twice = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int d = number.charAt(i) - '0';
            if (twice) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            twice = !twice;
        }
        return sum % 10 == 0;
    }
}
