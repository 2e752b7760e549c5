package com.ixrinia.liberty.online.commsLibrary.protocol.smap;

import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;

/**
 * The exception thrown by the SMAP protocol. Carries the result code of the
 * failed operation and its error message.
 */
class SmapException extends RuntimeException {
    /**
     * Gets or sets the result code of the operation.
     */
    private CommonEnum.SmapErrorCode ResultCode;

    /**
     * Gets or sets the error message.
     */
    private String ErrorMessage;

    /**
     * Initializes a new instance of the <see cref="SmapException"/> class.
     *
     * @param resultCode
     *            The result code.
     * @param message
     *            The message.
     */
    public SmapException(CommonEnum.SmapErrorCode resultCode, String message) {
        // The same text is stored as the RuntimeException message and in ErrorMessage, so
        // getMessage and getErrorMessage return the same value. The class is package-private, so
        // code outside this package can catch it only as RuntimeException.
        super(message);
        setResultCode(resultCode);
        setErrorMessage(message);
    }

    /**
     * Sets the error message.
     *
     * @param message
     *            The message.
     */
    private void setErrorMessage(String message) {
        ErrorMessage = message;
    }

    /**
     * Sets the result code.
     *
     * @param resultCode
     *            The result code.
     */
    private void setResultCode(CommonEnum.SmapErrorCode resultCode) {
        ResultCode = resultCode;
    }

    /**
     * Gets the error message.
     *
     * @return the error message.
     */
    public final String getErrorMessage() {
        return ErrorMessage;
    }

    /**
     * Gets the result code.
     *
     * @return {@link CommonEnum.SmapErrorCode} resultCode.
     */
    public final CommonEnum.SmapErrorCode getResultCode() {
        return ResultCode;
    }
}
