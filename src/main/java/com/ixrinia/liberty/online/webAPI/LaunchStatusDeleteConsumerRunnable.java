/*
 * Deletes the consumer stored under the launch request's app registration ID, then opens
 * OnlineConsumerDashboardActivity. The request and the activity are reached through the owning
 * LaunchAppStatusResponseRunnable and that runnable's own owner.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;

class LaunchStatusDeleteConsumerRunnable implements Runnable {
    final LaunchAppStatusResponseRunnable owner;

    LaunchStatusDeleteConsumerRunnable(final LaunchAppStatusResponseRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The delete runs before the dashboard is started.
        AppController.DeleteConsumerByAppRegistrationId(owner.owner.request.getAppRegistrationID(), owner.owner.activity);
        Shared.callNextActivity(owner.owner.activity, OnlineConsumerDashboardActivity.class, true);
    }
}
