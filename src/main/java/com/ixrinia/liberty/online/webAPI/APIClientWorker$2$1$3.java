package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.common.Shared;

/**
 * Dismiss action for the OTP limit exceeded alert. It opens LoginConsumerActivitySumo.
 */
class APIClientWorker$2$1$3 implements Runnable {
    final APIClientWorker$2$1 this$1;

    APIClientWorker$2$1$3(APIClientWorker$2$1 this$1) {
        this.this$1 = this$1;
    }

    public void run() {
        Shared.callNextActivity(this.this$1.this$0.activity, LoginConsumerActivitySumo.class, true);
    }
}
