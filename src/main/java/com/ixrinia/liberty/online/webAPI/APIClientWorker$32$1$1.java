package com.ixrinia.liberty.online.webAPI;

class APIClientWorker$32$1$1 implements Runnable {
    final APIClientWorker$32$1 parent;

    APIClientWorker$32$1$1(final APIClientWorker$32$1 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Runs when the expired-account alert is closed and reports a failed status check with no
        // response.
        APIClientWorker.executeAppStatusCallBack(false, parent.worker.onComplete, parent.worker.callback, null);
    }
}
