package com.ixrinia.liberty.online.webAPI;

import android.os.Bundle;

import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.common.Shared;

/**
 * Dismiss action for the OTP expired alert. It reopens OTPActivitySumo with "is_expired" set, so
 * a new OTP can be requested.
 */
class APIClientWorker$2$1$2 implements Runnable {
    final APIClientWorker$2$1 this$1;

    APIClientWorker$2$1$2(APIClientWorker$2$1 this$1) {
        this.this$1 = this$1;
    }

    public void run() {
        Bundle extras = new Bundle();
        extras.putBoolean("is_expired", true);
        Shared.callNextActivity(this.this$1.this$0.activity, OTPActivitySumo.class, true, extras);
    }
}
