package com.telrarex.liberty.online.commsLibrary.interfaces;

import com.telrarex.liberty.online.common.Enums;

public interface ICommunicationCallback {
    void onError(Enums.CommunicationErrorCodes sender, String errorMessage);

    void onSuccess(Object results);

    void log(String message);
}
