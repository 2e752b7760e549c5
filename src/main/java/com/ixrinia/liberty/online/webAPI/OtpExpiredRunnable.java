/*
 * Runs for an expired OTP and reopens the OTP screen with is_expired set to true in the extras
 * bundle, using the activity reached through the response runnable's callback.
 */
package com.ixrinia.liberty.online.webAPI;

import android.os.Bundle;

import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.common.Shared;

class OtpExpiredRunnable implements Runnable {
    final VerifyOtpResponseRunnable responseRunnable;

    OtpExpiredRunnable(VerifyOtpResponseRunnable responseRunnable) {
        this.responseRunnable = responseRunnable;
    }

    @Override
    public void run() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_expired", true);

        Shared.callNextActivity(this.responseRunnable.callback.activity, OTPActivitySumo.class, true, bundle);
    }
}
