/*
 * Dialog-close action for a failed OTP verification that allows another attempt: it starts
 * OTPActivitySumo again from the activity held by the verification callback.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.common.Shared;

class SecondaryConsumerOtpRetryRunnable implements Runnable {
    final SecondaryConsumerVerifyOtpResponseRunnable task;

    SecondaryConsumerOtpRetryRunnable(SecondaryConsumerVerifyOtpResponseRunnable task) { this.task = task; }

    @Override
    public void run() {
        Shared.callNextActivity(task.callback.activity, OTPActivitySumo.class, true);
    }
}
