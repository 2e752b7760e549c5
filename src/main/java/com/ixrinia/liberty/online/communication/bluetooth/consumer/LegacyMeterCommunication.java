/*
 * Background task that reads the meter's Bluetooth stream one byte at a time and appends each byte
 * as hex text to the static buffer mQueue, which ProcessMeterData parses on other threads. The
 * static sendMessage writes hex commands to the same socket, clears the buffer first, and sets
 * mBrokenPipe on any failure. The receive loop runs until the stream ends or a read throws
 * IOException.
 */
package com.ixrinia.liberty.online.communication.bluetooth.consumer;

import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;

import com.ixrinia.liberty.online.communication.bluetooth.FreedomConstants;
import com.ixrinia.liberty.online.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

public class LegacyMeterCommunication extends AsyncTask<Void, String, Void> {

    /**
     * Set by a failed send; getValidResponse then stops waiting and reports COMMS_FAIL.
     */
    public static boolean mBrokenPipe = false;

    public static String mQueue = "";
    /**
     * Last trans-mode reply cut out of the buffer by the receive loop.
     */
    public static String mResponseString = "";
    private final InputStream mBluetoothInStream;

    public LegacyMeterCommunication(BluetoothSocket socket) {
        InputStream tmpIn = null;
        try {
            tmpIn = socket.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mBluetoothInStream = tmpIn;
    }

    /**
     * Gets Buffer.
     *
     * @return Returns Buffer.
     */
    public static String getBuffer() {
        return mQueue;
    }

    /**
     * Locks the class, the same lock the receive loop holds while appending, so a clear cannot be
     * lost to a concurrent append.
     */
    public static synchronized void clearBuffer() {
        mQueue = "";
    }

    public static void sendMessage(BluetoothSocket socket, String message) {
        try {
            Timber.v("SEND: %s", message);
            // Clearing before the write drops replies to earlier commands, so they cannot be
            // matched to this one.
            clearBuffer();
            OutputStream outputStream = socket.getOutputStream();
            outputStream.write(Utils.hexStringToByteArray(message));
        } catch (Exception e) {
            Timber.e(e);
            mBrokenPipe = true;
        }
    }

    /**
     * delay is in milliseconds; an interrupted sleep also sets mBrokenPipe.
     */
    public static void sendMessage(BluetoothSocket socket, String message, int delay) {
        try {
            Thread.sleep(delay);
            sendMessage(socket, message);
        } catch (Exception e) {
            Timber.e(e, "BLUETOOTH_COMMS");
            mBrokenPipe = true;
        }

    }

    private void loopReceiver() {
        mQueue = "";
        while (true) {
            try {
                // Each byte becomes two uppercase hex characters, e.g. 13 gives "0D". The byte is
                // read before mQueue, so a clearBuffer during the blocking read is not undone.
                int nextByte = mBluetoothInStream.read();
                if (nextByte == -1) {
                    // The meter closed the stream, which ends the loop and the task.
                    break;
                }
                synchronized (LegacyMeterCommunication.class) {
                    mQueue = String.format("%s%02X", mQueue, nextByte);
                }
                if (mQueue.contains(FreedomConstants.FREEDOM_IN_TRANS_MODE_RESPONSE)) {
                    Timber.v("Response-1 : FREEDOM_IN_TRANS_MODE_RESPONSE : %s", mQueue);
                    try {
                        // Example: buffer 0055CC0133 gives start 2 and end 6, so mResponseString
                        // is 55CC0133.
                        int startIndex = mQueue.indexOf("55CC");
                        int endIndex = mQueue.indexOf("0133");
                        mResponseString = mQueue.substring(startIndex, endIndex + 4);
                        Timber.v("Response-2 : FREEDOM_IN_TRANS_MODE_RESPONSE : %s", mResponseString);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Clearing keeps this reply away from ProcessMeterData and from later matches.
                    mQueue = "";
                }
            } catch (IOException e) {
                // A read error, such as the socket closing, ends the task.
                break;
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        loopReceiver();
        return null;
    }
}
