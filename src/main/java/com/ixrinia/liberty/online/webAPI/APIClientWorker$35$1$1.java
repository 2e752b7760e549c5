package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;

class APIClientWorker$35$1$1 implements Runnable {
    final APIClientWorker$35$1 parent;

    APIClientWorker$35$1$1(final APIClientWorker$35$1 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Runs when the not-authentic alert is closed. The worker's appRegistrationId selects the
        // local consumer to delete before the dashboard opens.
        AppController.DeleteConsumerByAppRegistrationId(this.parent.worker.value, this.parent.worker.activity);
        Shared.callNextActivity(this.parent.worker.activity, OnlineConsumerDashboardActivity.class, true);
    }
}
