/*
 * Runs when the OTP limit exceeded alert is closed, taking the user from the verifying activity to
 * LoginConsumerActivitySumo.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.common.Shared;

/**
 * Dismiss action for the OTP limit exceeded alert. It opens LoginConsumerActivitySumo.
 */
class ConsumerOtpLimitExceededRunnable implements Runnable {
    final ConsumerVerifyOtpResponseRunnable owner;

    ConsumerOtpLimitExceededRunnable(ConsumerVerifyOtpResponseRunnable owner) {
        this.owner = owner;
    }

    public void run() {
        // The activity comes from the owner's owner, the ConsumerVerifyOtpCallback that sent the
        // verify request.
        Shared.callNextActivity(this.owner.owner.activity, LoginConsumerActivitySumo.class, true);
    }
}
