/*
 * Dismissal action for the dialog shown when a status response has no return code; it reports a
 * failed check with no response.
 */
package com.ixrinia.liberty.online.webAPI;

class NullResponseRunnable implements Runnable {

    private final AppStatusResponseRunnable owner;

    NullResponseRunnable(final AppStatusResponseRunnable owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        APIClientWorker.executeAppStatusCallBack(false, this.owner.owner.runnable, this.owner.owner.callback, null);
    }
}
