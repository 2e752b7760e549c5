/*
 * Receives a response object, or a notification text flagged as final and alert.
 */
package com.ixrinia.liberty.online.commsLibrary.interfaces;

public interface IResponseCallback {
    void OnResponseReceived(Object data);
    void OnNotify(String notificationMessage, boolean isFinal, boolean isAlert);
}
