/*
 * Byte link: disconnect, and send or receive an array range, each send or receive reporting
 * success.
 */
package com.ixrinia.liberty.online.commsLibrary.interfaces;

public  interface IConnection {
    void Disconnect();

    boolean Send(byte[] dataToBeSent, int startPostion, int length);

    boolean Receive(byte[] readBuffer, int start, int length);
}
