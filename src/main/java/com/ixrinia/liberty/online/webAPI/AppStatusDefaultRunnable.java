/*
 * Dialog dismissal action for an unlisted app status return code; it reports a failed status check
 * with no response.
 */
package com.ixrinia.liberty.online.webAPI;

class AppStatusDefaultRunnable implements Runnable {

    private final AppStatusResponseRunnable owner;

    AppStatusDefaultRunnable(final AppStatusResponseRunnable owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        APIClientWorker.executeAppStatusCallBack(false, this.owner.owner.runnable, this.owner.owner.callback, null);
    }
}
