/*
 * Builds a TcpClient off the main thread, because its constructor opens the socket. It then passes
 * the resulting connection to the first supplied callback from onPostExecute, which runs on the UI
 * thread.
 */
package com.ixrinia.liberty.online.tcp_ip;

import android.os.AsyncTask;

import com.ixrinia.liberty.online.commsLibrary.interfaces.IConnection;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;

class ConnectTCPTask extends AsyncTask<IResponseCallback, String, IConnection> {
    private IResponseCallback callback = null;

    @Override
    protected IConnection doInBackground(IResponseCallback... connectionCallback) {
        callback = connectionCallback[0];
        return new TcpClient();
    }

    @Override
    protected void onPostExecute(IConnection client) {
        callback.OnResponseReceived(client);
    }
}
