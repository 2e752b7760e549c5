package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.AddMoreConsumerAccountActivitySumo;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.common.Shared;

/**
 * Dismiss action for the OTP already verified alert. It opens the add-more screen when an account
 * is being added, otherwise the consumer login screen.
 */
class ConsumerOtpAlreadyVerifiedRunnable implements Runnable {
    final ConsumerVerifyOtpResponseRunnable owner;

    ConsumerOtpAlreadyVerifiedRunnable(ConsumerVerifyOtpResponseRunnable owner) {
        this.owner = owner;
    }

    public void run() {
        Shared.callNextActivity(this.owner.owner.activity, BaseSessionActivity.isAddMore ? AddMoreConsumerAccountActivitySumo.class : LoginConsumerActivitySumo.class, true);
    }
}
