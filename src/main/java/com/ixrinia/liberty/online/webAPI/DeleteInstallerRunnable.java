/*
 * Dismissal action for the consumer-not-found dialog shown to installers. It deletes the installer
 * by the request's app registration ID, then opens the same online consumer dashboard that
 * consumers reach.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;

class DeleteInstallerRunnable implements Runnable {

    private final AppStatusResponseRunnable owner;

    DeleteInstallerRunnable(final AppStatusResponseRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AppController.DeleteInstallerByAppRegistrationId(this.owner.owner.request.getAppRegistrationID());
        Shared.callNextActivity(this.owner.owner.activity, OnlineConsumerDashboardActivity.class, true);
    }
}
