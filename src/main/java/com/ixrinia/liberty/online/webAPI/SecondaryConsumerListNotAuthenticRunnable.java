package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;

class SecondaryConsumerListNotAuthenticRunnable implements Runnable {
    final SecondaryConsumerListResponseRunnable owner;

    SecondaryConsumerListNotAuthenticRunnable(final SecondaryConsumerListResponseRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Runs when the not-authentic alert is closed. The owner's appRegistrationId selects the
        // local consumer to delete before the dashboard opens.
        AppController.DeleteConsumerByAppRegistrationId(this.owner.owner.appRegistrationId, this.owner.owner.activity);
        Shared.callNextActivity(this.owner.owner.activity, OnlineConsumerDashboardActivity.class, true);
    }
}
