/*
 * Dismissal action for the consumer-not-found dialog shown to registered or secondary consumers.
 * It deletes the consumer by the request's app registration ID, then opens the online consumer
 * dashboard.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;

class DeleteConsumerRunnable implements Runnable {

    private final AppStatusResponseRunnable owner;

    DeleteConsumerRunnable(final AppStatusResponseRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AppController.DeleteConsumerByAppRegistrationId(this.owner.owner.request.getAppRegistrationID(), this.owner.owner.activity);
        Shared.callNextActivity(this.owner.owner.activity, OnlineConsumerDashboardActivity.class, true);
    }
}
