package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.common.Shared;

/**
 * Dismiss action for unhandled OTP return codes. It opens OTPActivitySumo.
 */
class APIClientWorker$2$1$4 implements Runnable {
    final APIClientWorker$2$1 this$1;

    APIClientWorker$2$1$4(APIClientWorker$2$1 this$1) {
        this.this$1 = this$1;
    }

    public void run() {
        Shared.callNextActivity(this.this$1.this$0.activity, OTPActivitySumo.class, true);
    }
}
