/*
 * Reports a communication outcome: an error code with a message, a success result object, or log
 * text.
 */
package com.ixrinia.liberty.online.commsLibrary.interfaces;

import com.ixrinia.liberty.online.common.Enums;

public interface ICommunicationCallback {
    void onError(Enums.CommunicationErrorCodes sender, String errorMessage);

    void onSuccess(Object results);

    void log(String message);
}
