package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.appDTO.AppStatusCallback;

class APIClientWorker$33$1$2 implements Runnable {
    final APIClientWorker$33$1 parent;

    APIClientWorker$33$1$2(final APIClientWorker$33$1 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        AppStatusCallback appStatusCallback = new AppStatusCallback();
        appStatusCallback.checkResponse = false;
        appStatusCallback.callback = parent.worker.onComplete;
        // Reports an unchecked response with onComplete attached once the alert for a missing
        // return code is closed.
        parent.worker.callback.execute(appStatusCallback);
    }
}
