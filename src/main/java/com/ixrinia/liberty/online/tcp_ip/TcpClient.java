/*
 * Implements IConnection over a blocking TCP socket to a fixed host and port. The constructor
 * connects at once and keeps the socket's output and input streams. Send writes and flushes a byte
 * range. Receive waits, then reads until the requested count arrives. Disconnect closes the output
 * stream and clears the fields. If connecting fails, the exception is only logged and both streams
 * stay null, so later Send and Receive calls return false.
 */
package com.ixrinia.liberty.online.tcp_ip;

import com.ixrinia.liberty.online.commsLibrary.interfaces.IConnection;
import com.ixrinia.liberty.online.utils.HexUtils;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;

import timber.log.Timber;

public class TcpClient implements IConnection {
    private static final String SERVER_IP = "172.16.10.234";
    private static final int SERVER_PORT = 11111;
    private DataOutputStream mBufferOut;
    private InputStream mBufferIn;
    private boolean mRun;
    private String mServerMessage;

    public TcpClient() {
        //set connected to false by default
        mRun = false;
        // The connection is made synchronously inside the constructor, so instances must be
        // created off the Android main thread, as ConnectTCPTask does.
        run();
    }

    private void run() {
        mRun = true;
        try {

            InetAddress serverAddr = InetAddress.getByName(SERVER_IP);
            Timber.tag("TCP").e("C: Connecting...");
            //create a socket to make the connection with the server
            Socket socket = new Socket(SERVER_IP, SERVER_PORT);
            // Each later read blocks at most 5000 ms, then throws SocketTimeoutException, which
            // Receive catches and reports as false.
            socket.setSoTimeout(5000); // timeout value in milliSeconds

            Timber.tag("TCP").e("C: Connected");

            try {

                //sends the message to the server
                mBufferOut = new DataOutputStream(socket.getOutputStream());

                //receives the message which the server sends back
                mBufferIn = socket.getInputStream();

                Timber.e("Buffers set");

            } catch (Exception e) {

                Timber.e(e, "S: Error");
                //the socket is closed only when the buffers could not be set up
                socket.close();

            }

        } catch (Exception e) {
            // Host lookup and connect failures land here and are only logged.
            Timber.d(e);
            Timber.tag("TCP").e(e, "C: Error");

        }

    }

    private void stopClient() {
        Timber.tag("TCP").e("Disconnecting..");
        try {
            mRun = false;

            if (mBufferOut != null) {
                mBufferOut.flush();
                // Closing a socket's output stream also closes the socket, and with it the input
                // stream.
                mBufferOut.close();
            }

            // With the fields nulled, Send returns false and Receive fails inside its catch.
            mBufferIn = null;
            mBufferOut = null;
            mServerMessage = null;
        } catch (Exception e) {
            Timber.tag("TCP").e(e);
            e.printStackTrace();
        }
    }

    @Override
    public void Disconnect() {
        stopClient();
    }

    @Override
    public boolean Receive(byte[] buffer, int offset, int count) {
        Timber.i("going to receive");
        int readBytes = 0;
        try {
            // Every call costs at least 700 ms before the first read.
            Thread.sleep(700);
            int n;
            // Partial reads accumulate into buffer[offset, offset+count); for count 10, reads of 4
            // then 6 give readBytes 10. The loop stops early when read returns -1 at end of
            // stream.
            while (readBytes < count && (n = mBufferIn.read(buffer, offset + readBytes, count - readBytes)) > 0) {
                readBytes += n;
            }
            Timber.i(HexUtils.byteArrayToHexString(buffer, readBytes));
            // Verify if count is already received
            if (readBytes != count) {
                // A short read, such as the peer closing after 6 of 10 bytes, becomes an exception
                // so the catch logs it and returns false.
                throw new Exception("Timeout while reading from TCP channel");
            } else
                return true;
        } catch (Exception e) {
            Timber.tag("TCP").e(e, "Receive failed");
            return false;
        }

    }

    @Override
    public boolean Send(byte[] buffer, int offset, int count) {
        Timber.i("going to send");
        //send the message to the server
        try {
            if (mBufferOut != null) {
                mBufferOut.write(buffer, offset, count);
                for (int i = offset; i < count; i++) {
                    byte b = buffer[i];
                    Timber.tag("TCP").i("Send : %s", Integer.toString(b));
                }
                mBufferOut.flush();

                return true;
            }
        } catch (Exception e) {
            Timber.tag("TCP").e(e);
            e.printStackTrace();
            return false;
        }
        // Reached when no output stream exists, before a successful connect or after Disconnect.
        return false;
    }
}
