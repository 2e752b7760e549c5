/*
 * Runs one SMAP exchange on a background thread: it sends msg through smap, reads the reply and
 * parses it with SMAPHelper, then may drop the connection. On the main thread the callback gets
 * the parsed object, or MeterNotResponding with the saved error text. smap must be set before
 * execute, since the finally block uses it outside the catch.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap;

import android.app.Activity;
import android.os.AsyncTask;

import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;

import timber.log.Timber;

/**
 * Sends one SMAP message off the main thread, reads the meter's reply and hands the parsed
 * result (or the error) to the callback on the main thread.
 */
public class SendSmapMessageTask extends AsyncTask<ICommunicationCallback, Void, Object> {
    public SmapMessage msg;
    public Smap smap;
    public Activity activity;
    private ICommunicationCallback communicationCallback;
    private String errorMessage;

    @Override
    protected Object doInBackground(ICommunicationCallback... callbacks) {
        // Kept in a field because onPostExecute receives only the result.
        communicationCallback = callbacks[0];
        Object result = null;
        try {
            smap.SendSmapMessage(msg);
            SmapMessage reply = smap.ReadSmapMessage();
            result = SMAPHelper.ParseResponse(reply, smap);
        } catch (Exception e) {
            Timber.e(e);
            errorMessage = e.getMessage();
        } finally {
            // Runs after success and failure alike, but only when smap asks to disconnect and
            // still has a connection.
            if (smap.IsDisconnectBlePostOperation() && smap.GetConnection() != null) {
                smap.GetConnection().Disconnect();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        // A null parse result with no exception also reaches onError, with a null message.
        if (result != null) {
            communicationCallback.onSuccess(result);
        } else {
            communicationCallback.onError(Enums.CommunicationErrorCodes.MeterNotResponding, errorMessage);
        }
    }
}
