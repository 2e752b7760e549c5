/*
 * Runs as a dialog close action and reaches the current activity through the verify-OTP response
 * runnable it was built with, then opens the chosen screen from there.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.AddMoreConsumerAccountActivitySumo;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.common.Shared;

/**
 * Dismiss action for an already-verified OTP. It opens the add-more screen when
 * BaseSessionActivity.isAddMore is set, otherwise the login screen.
 */
class SecondaryConsumerOtpAlreadyVerifiedRunnable implements Runnable {
    /**
     * Only its callback's activity is used, as the context for starting the next screen.
     */
    final SecondaryConsumerVerifyOtpResponseRunnable task;

    SecondaryConsumerOtpAlreadyVerifiedRunnable(SecondaryConsumerVerifyOtpResponseRunnable task) { this.task = task; }

    @Override
    public void run() {

        Class clsCalledActivity;
        // The static flag is read when run() executes, not at construction, so its value at dialog
        // close decides the target.
        if (BaseSessionActivity.isAddMore)
            clsCalledActivity = AddMoreConsumerAccountActivitySumo.class;
        else
            clsCalledActivity = LoginConsumerActivitySumo.class;
        Shared.callNextActivity(task.callback.activity, clsCalledActivity, true);

    }
}
