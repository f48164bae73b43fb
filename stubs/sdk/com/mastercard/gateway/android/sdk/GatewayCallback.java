// Stand-in for the Mastercard Gateway Android SDK (com.mastercard.gateway.android.sdk), which no
// registry serves. Written from the app's calls (credimax/CredimaxPayActivity.kt).
package com.mastercard.gateway.android.sdk;

/** Result of Gateway.updateSession, delivered on the main thread. */
public interface GatewayCallback {
    void onSuccess(GatewayMap response);

    void onError(Throwable throwable);
}
