/*
 * Runs when the alert for an unhandled OTP return code is closed, reopening OTPActivitySumo.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.common.Shared;

/**
 * Dismiss action for unhandled OTP return codes. It opens OTPActivitySumo.
 */
class ConsumerOtpRetryRunnable implements Runnable {
    final ConsumerVerifyOtpResponseRunnable owner;

    ConsumerOtpRetryRunnable(ConsumerVerifyOtpResponseRunnable owner) {
        this.owner = owner;
    }

    public void run() {
        // Unlike the expired path, no extras are passed, so is_expired is not set.
        Shared.callNextActivity(this.owner.owner.activity, OTPActivitySumo.class, true);
    }
}
