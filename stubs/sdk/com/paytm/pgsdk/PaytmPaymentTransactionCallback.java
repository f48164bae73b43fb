// Stand-in for the Paytm PG SDK (com.paytm.pgsdk), which no registry serves. Written from the app's
// calls (paytm/PaytmHelper.kt): only the members the app uses.
package com.paytm.pgsdk;

import android.os.Bundle;

/** How a transaction started by PaytmPGService.startPaymentTransaction ends. */
public interface PaytmPaymentTransactionCallback {
    void onTransactionResponse(Bundle inResponse);

    void networkNotAvailable();

    void clientAuthenticationFailed(String inErrorMessage);

    void someUIErrorOccurred(String inErrorMessage);

    void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl);

    void onBackPressedCancelTransaction();

    void onTransactionCancel(String inErrorMessage, Bundle inResponse);
}
