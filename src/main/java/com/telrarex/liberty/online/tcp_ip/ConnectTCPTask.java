package com.telrarex.liberty.online.tcp_ip;

import android.os.AsyncTask;

import com.telrarex.liberty.online.commsLibrary.interfaces.IConnection;
import com.telrarex.liberty.online.commsLibrary.interfaces.IResponseCallback;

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
