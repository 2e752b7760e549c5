/*
 * Runs when the consumer-not-found alert closes and no user type is set. If the owning
 * LaunchAppStatusCallback has a callback, it reports checkResponse false with that callback's
 * onComplete.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.appDTO.AppStatusCallback;

class LaunchStatusNoUserTypeRunnable implements Runnable {
    final LaunchAppStatusResponseRunnable owner;

    LaunchStatusNoUserTypeRunnable(final LaunchAppStatusResponseRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.owner.callback != null) {
            AppStatusCallback appStatusCallback = new AppStatusCallback();
            appStatusCallback.checkResponse = false;
            appStatusCallback.callback = owner.owner.onComplete;
            owner.owner.callback.execute(appStatusCallback);
        }
    }
}
