/*
 * Reports an unchecked status to resultCallback: run wraps the stored runnable in an
 * AppStatusCallback with checkResponse false and passes it on. Unlike ReportAppStatusRunnable,
 * there is no null check, so resultCallback must be non-null.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.appDTO.AppStatusCallback;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;

class StatusCallbackRunnable implements Runnable {

    final GuestAppVersionCallback owner;
    final Runnable runnable;
    final IAnonymousCallback resultCallback;

    StatusCallbackRunnable(final GuestAppVersionCallback owner, final Runnable runnable, final IAnonymousCallback resultCallback) {
        this.owner = owner;
        this.runnable = runnable;
        this.resultCallback = resultCallback;
    }

    @Override
    public void run() {
        final AppStatusCallback appStatusCallback = new AppStatusCallback();
        appStatusCallback.checkResponse = false;
        appStatusCallback.callback = this.runnable;
        this.resultCallback.execute(appStatusCallback);
    }
}
