package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.AddMoreConsumerAccountActivitySumo;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.common.Shared;

/**
 * Dismiss action for ERR_Invalid_Request, with the same routing as
 * SecondaryConsumerOtpAlreadyVerifiedRunnable. isAddMore is read when the dialog closes, not when
 * it is built.
 */
class SecondaryConsumerInvalidRequestRunnable implements Runnable {
    final SecondaryConsumerVerifyOtpResponseRunnable task;

    SecondaryConsumerInvalidRequestRunnable(SecondaryConsumerVerifyOtpResponseRunnable task) { this.task = task; }

    @Override
    public void run() {

        Class clsCalledActivity;
        if (BaseSessionActivity.isAddMore)
            clsCalledActivity = AddMoreConsumerAccountActivitySumo.class;
        else
            clsCalledActivity = LoginConsumerActivitySumo.class;
        Shared.callNextActivity(task.callback.activity, clsCalledActivity, true);

    }
}
