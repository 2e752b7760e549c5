/*
 * Reopens OTPActivitySumo from the owning VerifyOtpResponseRunnable's callback activity; it is the
 * dialog action for return codes that response handler does not list.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.common.Shared;

class OtpActivityRunnable implements Runnable {
    final VerifyOtpResponseRunnable owner;

    OtpActivityRunnable(VerifyOtpResponseRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Shared.callNextActivity(owner.callback.activity, OTPActivitySumo.class, true);
    }
}
