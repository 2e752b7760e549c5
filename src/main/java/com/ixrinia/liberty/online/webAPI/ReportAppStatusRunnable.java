/*
 * Dismissal action used when the session has no user type. It passes the callback an
 * AppStatusCallback with checkResponse false and the original runnable, and does nothing when no
 * callback was given.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.appDTO.AppStatusCallback;

class ReportAppStatusRunnable implements Runnable {

    private final AppStatusResponseRunnable owner;

    ReportAppStatusRunnable(final AppStatusResponseRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.owner.callback != null) {
            AppStatusCallback appStatusCallback = new AppStatusCallback();
            appStatusCallback.checkResponse = false;
            appStatusCallback.callback = this.owner.owner.runnable;
            this.owner.owner.callback.execute(appStatusCallback);
        }
    }
}
