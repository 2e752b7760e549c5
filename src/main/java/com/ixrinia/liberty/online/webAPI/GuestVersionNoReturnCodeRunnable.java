/*
 * Runs when the alert for a return-code-less guest app-version response closes. It reports
 * checkResponse false, with the owner's onComplete attached, to the owning
 * GuestAppVersionCallback's callback.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.appDTO.AppStatusCallback;

class GuestVersionNoReturnCodeRunnable implements Runnable {
    final GuestAppVersionResponseRunnable owner;

    GuestVersionNoReturnCodeRunnable(final GuestAppVersionResponseRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AppStatusCallback appStatusCallback = new AppStatusCallback();
        appStatusCallback.checkResponse = false;
        appStatusCallback.callback = owner.owner.onComplete;
        // owner.owner is the GuestAppVersionCallback, and its callback must not be null here.
        owner.owner.callback.execute(appStatusCallback);
    }
}
