/*
 * Dismissal action for the expired-account dialog; it reports the status check as failed, passing
 * the original runnable and callback with no response.
 */
package com.ixrinia.liberty.online.webAPI;

class AppStatusFailureRunnable implements Runnable {

    private final AppStatusResponseRunnable owner;

    AppStatusFailureRunnable(final AppStatusResponseRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        APIClientWorker.executeAppStatusCallBack(false, this.owner.owner.runnable, this.owner.owner.callback, null);
    }
}
