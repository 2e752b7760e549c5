/*
 * Runs after the server reports an OTP as already verified, and reopens an account screen from the
 * activity held by the response runnable's callback.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.AddMoreInstallerAccountActivitySumo;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.LoginInstallerActivitySumo;
import com.ixrinia.liberty.online.common.Shared;

class OtpAlreadyVerifiedRunnable implements Runnable {
    final VerifyOtpResponseRunnable responseRunnable;

    OtpAlreadyVerifiedRunnable(VerifyOtpResponseRunnable responseRunnable) {
        this.responseRunnable = responseRunnable;
    }

    @Override
    public void run() {
        // The static isAddMore flag picks the target: the add-more-account screen when set,
        // otherwise the installer login screen.
        if (BaseSessionActivity.isAddMore) {
            Shared.callNextActivity(this.responseRunnable.callback.activity, AddMoreInstallerAccountActivitySumo.class, true);
        } else {
            Shared.callNextActivity(this.responseRunnable.callback.activity, LoginInstallerActivitySumo.class, true);
        }
    }
}
