package com.ixrinia.liberty.online.webAPI;

class APIClientWorker$32$1$5 implements Runnable {
    final APIClientWorker$32$1 parent;

    APIClientWorker$32$1$5(final APIClientWorker$32$1 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Runs when the alert for an unhandled return code is closed and reports failure with no
        // response.
        APIClientWorker.executeAppStatusCallBack(false, parent.worker.onComplete, parent.worker.callback, null);
    }
}
