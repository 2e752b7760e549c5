/*
 * Dismissal action for the not-authentic dialog in SlaveOperationRunnable. It deletes the consumer
 * stored under the owning callback's appRegistrationId, then opens the online consumer dashboard.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;

class DeleteConsumerOnAuthFailureRunnable implements Runnable {

    private final SlaveOperationRunnable owner;

    DeleteConsumerOnAuthFailureRunnable(final SlaveOperationRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AppController.DeleteConsumerByAppRegistrationId(this.owner.owner.appRegistrationId, this.owner.owner.activity);
        Shared.callNextActivity(this.owner.owner.activity, OnlineConsumerDashboardActivity.class, true);
    }
}
