/*
 * Callbacks that let the logout request end the session or report failure.
 */
package com.fenviza.inrestoc.logout.controller;

public interface ILogoutController {

    public void handleLogout();

    public void dismissLogoutProgressDialog();

    public void displayLoginActivity();

    public void showNoInternetToast();
}
