/*
 * Checked exception for MLP failures that keeps an MlpErrorCode and the message. The message also
 * goes to Exception, and the three-argument form chains the underlying exception as cause.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.mlp;

public class MlpException extends Exception {
    private final MlpErrorCode ResultCode;
    private final String ErrorMessage;
    public MlpException(MlpErrorCode resultCode, String message) {
        super(message);
        this.ResultCode = resultCode;
        this.ErrorMessage = message;
    }
    public MlpException(MlpErrorCode resultCode, String message, Exception innerException) {
        super(message, innerException);
        this.ResultCode = resultCode;
        this.ErrorMessage = message;
    }
}
