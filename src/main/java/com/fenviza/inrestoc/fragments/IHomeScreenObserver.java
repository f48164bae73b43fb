package com.fenviza.inrestoc.fragments;

/**
 * Told by DatabaseNotifier (message FenviZaConstant.NOTIFY_GET_B2C_DATA) that the B2C app config
 * has changed on the server and should be fetched again.
 */
public interface IHomeScreenObserver {
    void notifyGetB2CDataFromServer();
}
