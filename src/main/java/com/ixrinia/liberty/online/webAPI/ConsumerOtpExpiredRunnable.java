package com.ixrinia.liberty.online.webAPI;

import android.os.Bundle;

import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.common.Shared;

/**
 * Dismiss action for the OTP expired alert. It reopens OTPActivitySumo with "is_expired" set, so
 * a new OTP can be requested.
 */
class ConsumerOtpExpiredRunnable implements Runnable {
    final ConsumerVerifyOtpResponseRunnable owner;

    ConsumerOtpExpiredRunnable(ConsumerVerifyOtpResponseRunnable owner) {
        this.owner = owner;
    }

    public void run() {
        Bundle extras = new Bundle();
        extras.putBoolean("is_expired", true);
        Shared.callNextActivity(this.owner.owner.activity, OTPActivitySumo.class, true, extras);
    }
}
