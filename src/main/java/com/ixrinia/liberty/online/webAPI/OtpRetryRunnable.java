/*
 * Runs for the remaining OTP errors and reopens the OTP screen from the callback's activity with
 * no extras, so unlike the expired case no is_expired flag is passed.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.common.Shared;

class OtpRetryRunnable implements Runnable {
    final VerifyOtpResponseRunnable responseRunnable;

    OtpRetryRunnable(VerifyOtpResponseRunnable responseRunnable) {
        this.responseRunnable = responseRunnable;
    }

    @Override
    public void run() {
        Shared.callNextActivity(this.responseRunnable.callback.activity, OTPActivitySumo.class, true);
    }
}
