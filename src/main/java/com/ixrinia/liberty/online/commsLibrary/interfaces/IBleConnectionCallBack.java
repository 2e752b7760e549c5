/*
 * Receives BLE connection events: a connect with its IConnection, a disconnect with an
 * active-connection count, or an error reason.
 */
package com.ixrinia.liberty.online.commsLibrary.interfaces;

import com.ixrinia.liberty.online.commsLibrary.connection.ConnectionErrorReason;

public interface IBleConnectionCallBack {

    void onConnected(boolean startWithReconnection, IConnection connection);

    void onDisconnected(int activeConnectionCount);

    void onConnectionError(ConnectionErrorReason errorReason);
}
