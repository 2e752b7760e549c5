/*
 * Dialog-close action for an expired OTP: it reopens OTPActivitySumo from the verifying activity
 * with the boolean extra is_expired set to true.
 */
package com.ixrinia.liberty.online.webAPI;

import android.os.Bundle;

import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.common.Shared;

class SecondaryConsumerOtpExpiredRunnable implements Runnable {
    final SecondaryConsumerVerifyOtpResponseRunnable task;

    SecondaryConsumerOtpExpiredRunnable(SecondaryConsumerVerifyOtpResponseRunnable task) { this.task = task; }

    @Override
    public void run() {
        Bundle extras = new Bundle();
        extras.putBoolean("is_expired", true);
        Shared.callNextActivity(task.callback.activity, OTPActivitySumo.class, true, extras);
    }
}
