package com.fenviza.inrestoc.smsretriever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS Retriever broadcast (SmsRetriever.SMS_RETRIEVED_ACTION) while the OTP screen
 * waits. On success the 4-digit code found in the message goes to the listener; when the
 * retriever gives up (about five minutes) the listener hears of the timeout.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {
    /** The OTP: four digits standing on their own, not part of a longer number. */
    private static final Pattern OTP_PATTERN = Pattern.compile("(?<!\\d)\\d{4}(?!\\d)");

    private OTPReceiveListener mOtpListener;

    public interface OTPReceiveListener {
        void onOTPReceived(String otp);

        void onOTPTimeOut();
    }

    public void initOTPListener(OTPReceiveListener listener) {
        mOtpListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || mOtpListener == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null) {
            return;
        }
        switch (status.getStatusCode()) {
            case CommonStatusCodes.SUCCESS:
                String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
                if (message != null) {
                    Matcher matcher = OTP_PATTERN.matcher(message);
                    if (matcher.find()) {
                        mOtpListener.onOTPReceived(matcher.group());
                    }
                }
                break;
            case CommonStatusCodes.TIMEOUT:
                mOtpListener.onOTPTimeOut();
                break;
            default:
                break;
        }
    }
}
