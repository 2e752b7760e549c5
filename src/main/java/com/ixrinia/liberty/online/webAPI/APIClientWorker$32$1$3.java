package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;

class APIClientWorker$32$1$3 implements Runnable {
    final APIClientWorker$32$1 parent;

    APIClientWorker$32$1$3(final APIClientWorker$32$1 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Installer counterpart of the consumer delete. It deletes by registration ID alone, then
        // opens the same dashboard.
        AppController.DeleteInstallerByAppRegistrationId(parent.worker.request.getAppRegistrationID());
        Shared.callNextActivity(parent.worker.activity, OnlineConsumerDashboardActivity.class, true);
    }
}
