/*
 * Makes the same call as the expired case when no return code was usable: executeAppStatusCallBack
 * with false, onComplete, callback and null.
 */
package com.ixrinia.liberty.online.webAPI;

class LaunchStatusNoReturnCodeRunnable implements Runnable {
    final LaunchAppStatusResponseRunnable owner;

    LaunchStatusNoReturnCodeRunnable(final LaunchAppStatusResponseRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        APIClientWorker.executeAppStatusCallBack(false, owner.owner.onComplete, owner.owner.callback, null);
    }
}
