/*
 * Runnable that calls APIClientWorker.executeAppStatusCallBack with false and a null last
 * argument, taking onComplete and callback from its owner's own owner.
 */
package com.ixrinia.liberty.online.webAPI;

class LaunchStatusUnknownCodeRunnable implements Runnable {
    final LaunchAppStatusResponseRunnable owner;

    LaunchStatusUnknownCodeRunnable(final LaunchAppStatusResponseRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        APIClientWorker.executeAppStatusCallBack(false, owner.owner.onComplete, owner.owner.callback, null);
    }
}
