/*
 * Deletes the installer stored under the launch request's app registration ID, then opens
 * OnlineConsumerDashboardActivity. The request and the activity come from the owner's owner.
 * Unlike the consumer delete, this delete call is not given the activity.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;

class LaunchStatusDeleteInstallerRunnable implements Runnable {
    final LaunchAppStatusResponseRunnable owner;

    LaunchStatusDeleteInstallerRunnable(final LaunchAppStatusResponseRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AppController.DeleteInstallerByAppRegistrationId(owner.owner.request.getAppRegistrationID());
        Shared.callNextActivity(owner.owner.activity, OnlineConsumerDashboardActivity.class, true);
    }
}
