package com.fenviza.inrestoc.loginriblet;

import android.content.Context;

/**
 * What every login interactor needs from its caller: a context for requests and the database, and
 * where to report a failed network call or any other failure.
 */
interface BaseCallback {
    Context getContext();

    void networkError();

    void otherError();
}
