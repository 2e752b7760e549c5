package com.ixrinia.liberty.online.webAPI;

import android.os.Bundle;

import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.common.Shared;

class APIClientWorker$6$1$2 implements Runnable {
    final APIClientWorker$6$1 task;

    APIClientWorker$6$1$2(APIClientWorker$6$1 task) { this.task = task; }

    @Override
    public void run() {
        // Dismiss action for an expired OTP: it reopens the OTP screen with "is_expired" set to
        // true.
        Bundle extras = new Bundle();
        extras.putBoolean("is_expired", true);
        Shared.callNextActivity(task.callback.activity, OTPActivitySumo.class, true, extras);
    }
}
