/*
 * Ends the launch app-status check for the expired case by calling executeAppStatusCallBack with
 * false, the owner's onComplete and callback, and null.
 */
package com.ixrinia.liberty.online.webAPI;

class LaunchStatusExpiredRunnable implements Runnable {
    final LaunchAppStatusResponseRunnable owner;

    LaunchStatusExpiredRunnable(final LaunchAppStatusResponseRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        APIClientWorker.executeAppStatusCallBack(false, owner.owner.onComplete, owner.owner.callback, null);
    }
}
