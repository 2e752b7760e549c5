/*
 * Runs when the alert for an unrecognised guest app-version return code closes. It moves from the
 * owning callback's activity to AppVersionActivitySumo.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.AppVersionActivitySumo;
import com.ixrinia.liberty.online.common.Shared;

class GuestVersionUnknownCodeRunnable implements Runnable {
    final GuestAppVersionResponseRunnable owner;

    GuestVersionUnknownCodeRunnable(final GuestAppVersionResponseRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Shared.callNextActivity(owner.owner.activity, AppVersionActivitySumo.class, true);
    }
}
