/*
 * Builds the PayU checkout intent from the cart data fixed at construction and starts it from the
 * fragment, not from its activity, so the result is delivered to that fragment's onActivityResult.
 * Each navigateToBaseActivity call is a new payment attempt.
 */
package com.fenviza.inrestoc.payu;

import android.content.Intent;

import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.fragments.MenuCartFragment;
import com.fenviza.inrestoc.util.Utils;
import com.payu.payuui.Activity.PayUBaseActivity;

import java.text.DecimalFormat;

/**
 * Starts a PayU payment for the cart total. The result comes back to the fragment's onActivityResult
 * with request code 100 and the "payu_response" extra.
 */
public class PayUInteractor {
    /**
     * Supplies the context of the intent through getActivity() and receives the result, so it must
     * still be attached when navigateToBaseActivity runs.
     */
    private final MenuCartFragment fragment;
    private final double amount;
    private final String firstName;
    private final String productInfo;
    private final String email;
    private final String phone;

    public PayUInteractor(MenuCartFragment fragment, double amount, String firstName, String productInfo,
                          String email, String phone) {
        this.fragment = fragment;
        this.amount = amount;
        this.firstName = firstName;
        this.productInfo = productInfo;
        this.email = email;
        this.phone = phone;
    }

    public void navigateToBaseActivity() {
        Intent intent = new Intent(fragment.getActivity(), PayUBaseActivity.class);
        // A fresh 10-character id of upper-case letters and digits is drawn on every call, so a
        // retried payment goes out as a new transaction.
        intent.putExtra(PayUBaseActivity.TXNID, Utils.generateOrderId(10));
        // The amount travels as text formatted with FenviZaConstant.DECIMAL_FORMAT, not as a
        // double.
        intent.putExtra(PayUBaseActivity.AMOUNT, new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(amount));
        intent.putExtra(PayUBaseActivity.PRODUCT_INFO, productInfo);
        intent.putExtra(PayUBaseActivity.FIRST_NAME, firstName);
        intent.putExtra(PayUBaseActivity.EMAIL, email);
        intent.putExtra(PayUBaseActivity.PHONE, phone);
        fragment.startActivityForResult(intent, PayUBaseActivity.PAYU_REQUEST_CODE);
    }
}
