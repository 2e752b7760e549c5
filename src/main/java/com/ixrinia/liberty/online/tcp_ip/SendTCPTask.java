/*
 * Background task typed to take TcpClient instances and give a String; its background step returns
 * null.
 */
package com.ixrinia.liberty.online.tcp_ip;

import android.os.AsyncTask;

class SendTCPTask extends AsyncTask<TcpClient, String, String> {

    @Override
    protected String doInBackground(TcpClient... client) {
        return null;
    }
}
