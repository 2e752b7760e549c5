package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.appDTO.AppStatusCallback;

class APIClientWorker$32$1$4 implements Runnable {
    final APIClientWorker$32$1 parent;

    APIClientWorker$32$1$4(final APIClientWorker$32$1 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Used when no user type is known. It reports checkResponse false with onComplete
        // attached, and does nothing if callback is null.
        if (parent.worker.callback != null) {
            AppStatusCallback appStatusCallback = new AppStatusCallback();
            appStatusCallback.checkResponse = false;
            appStatusCallback.callback = parent.worker.onComplete;
            parent.worker.callback.execute(appStatusCallback);
        }
    }
}
