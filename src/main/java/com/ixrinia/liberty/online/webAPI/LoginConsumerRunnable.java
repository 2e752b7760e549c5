/*
 * Opens LoginConsumerActivitySumo from the activity of the owning VerifyOtpResponseRunnable's
 * callback; it is the dialog action used when the OTP attempt limit is exceeded.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.common.Shared;

class LoginConsumerRunnable implements Runnable {
    final VerifyOtpResponseRunnable owner;

    LoginConsumerRunnable(VerifyOtpResponseRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Shared.callNextActivity(owner.callback.activity, LoginConsumerActivitySumo.class, true);
    }
}
