package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;

class APIClientWorker$32$1$2 implements Runnable {
    final APIClientWorker$32$1 parent;

    APIClientWorker$32$1$2(final APIClientWorker$32$1 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Used for consumer users after ERR_Consumer_Not_Found. The local consumer for this
        // registration ID is deleted before the dashboard opens.
        AppController.DeleteConsumerByAppRegistrationId(parent.worker.request.getAppRegistrationID(), parent.worker.activity);
        Shared.callNextActivity(parent.worker.activity, OnlineConsumerDashboardActivity.class, true);
    }
}
