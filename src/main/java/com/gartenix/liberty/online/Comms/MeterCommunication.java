package com.gartenix.liberty.online.Comms;

import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;
import android.util.Log;

import com.gartenix.liberty.online.Shared.Common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads bytes from the meter socket on a background thread and collects them as hex text in the
 * static queue. A completed frame is published through responseString.
 */
public class MeterCommunication extends AsyncTask<Void, String, Void> {
    public InputStream _btInStream;
    public static boolean brokenPipe;
    private final BluetoothSocket _btSocket;
    private final OutputStream _btOutStream;
    public static volatile String queue = "";
    public static volatile String responseString;
    String unusedText = "";


    public static synchronized void clearBuffer() {
        queue = "";

    }

    public static String getBuffer() {
        return queue;
    }

    public static void sendMessage(BluetoothSocket btSocket, String toSend) {
        try {
            // Empties the receive buffer before writing, so a reply to this message is not matched
            // against leftover bytes from an earlier one.
            clearBuffer();
            OutputStream btOutStream = btSocket.getOutputStream();
            // toSend is hex text, for example "55CC" is written as the two bytes 0x55 0xCC.
            btOutStream.write(Common.hexStringToByteArray(toSend));
        } catch (Exception ex) {
            Log.d("BLUETOOTH_COMMS", ex.getMessage());
            // Any failure, including a null socket, is recorded only in this static flag. Callers
            // must check brokenPipe.
            brokenPipe = true;
        }
    }

    // Waits the given number of milliseconds before sending
    public static void sendMessage(BluetoothSocket btSocket, String toSend, int timeSpan)
    {
        try {
            // An interrupt during the wait also sets brokenPipe, and the message is then not sent.
            Thread.sleep(timeSpan);
            sendMessage(btSocket,toSend);
        }catch (Exception ex)
        {
            Log.d("BLUETOOTH_COMMS", String.valueOf(ex.getMessage()));
            brokenPipe = true;
        }

    }
    public MeterCommunication(BluetoothSocket btSocket) {
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
        // Get the input and output streams; using temp objects because
        // member streams are final
        _btSocket = btSocket;
        try {
            tmpIn = btSocket.getInputStream();
            tmpOut = btSocket.getOutputStream();

        } catch (IOException e) {
            e.printStackTrace();
            brokenPipe = true;
        }

        // If getting the streams failed, these fields stay null.
        _btInStream = tmpIn;
        _btOutStream = tmpOut;

    }

    @Override
    protected Void doInBackground(Void... arg0) {

        loopReceiver();
        return null;
    }

    private void loopReceiver() {
        int nextByte;
        queue = "";
        String everyByte = "";

        if (_btInStream == null) {
            return;
        }

        while (true) {
            try {
                nextByte = _btInStream.read();
                if (nextByte == -1) {
                    // The remote side closed the stream, which ends the loop and the task.
                    return;
                }
                // Each byte becomes two upper-case hex characters, so 0x0A is appended as "0A".
                everyByte = String.format("%02X", nextByte);
                synchronized (MeterCommunication.class) {
                    queue = queue + everyByte;

                    // A response runs from the 55CC header up to the 0133 trailer
                    int indexOf55CC = indexOfAligned(queue, "55CC0133");
                    if (indexOf55CC >= 0)
                    {
                        // The +8 keeps the whole reply, trailer included. The buffer is then
                        // reset for the next frame.
                        responseString = queue.substring(indexOf55CC, indexOf55CC + 8);
                        queue = "";
                    }
                }
            } catch (IOException e) {
                // A read error, such as a closed socket, ends the loop and the task.
                return;
            }
        }
    }

    // Finds target only where it starts on a byte boundary (an even index) in the hex text.
    private static int indexOfAligned(String text, String target) {
        int index = text.indexOf(target);
        while (index >= 0 && index % 2 != 0) {
            index = text.indexOf(target, index + 1);
        }
        return index;
    }

}
