package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.AddMoreConsumerAccountActivitySumo;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.common.Shared;

/**
 * Dismiss action for the OTP already verified alert. It opens the add-more screen when an account
 * is being added, otherwise the consumer login screen.
 */
class APIClientWorker$2$1$1 implements Runnable {
    final APIClientWorker$2$1 this$1;

    APIClientWorker$2$1$1(APIClientWorker$2$1 this$1) {
        this.this$1 = this$1;
    }

    public void run() {
        Shared.callNextActivity(this.this$1.this$0.activity, BaseSessionActivity.isAddMore ? AddMoreConsumerAccountActivitySumo.class : LoginConsumerActivitySumo.class, true);
    }
}
