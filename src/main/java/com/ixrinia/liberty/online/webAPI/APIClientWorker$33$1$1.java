package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.AppVersionActivitySumo;
import com.ixrinia.liberty.online.common.Shared;

class APIClientWorker$33$1$1 implements Runnable {
    final APIClientWorker$33$1 parent;

    APIClientWorker$33$1$1(final APIClientWorker$33$1 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Whatever unexpected return code was shown, closing the alert opens the version screen.
        Shared.callNextActivity(parent.worker.activity, AppVersionActivitySumo.class, true);
    }
}
