/*
 * Wraps one payment message with its connection id and response time.
 */
package com.zalberel.webAPI.model;

import java.io.Serializable;

public class SignalRResponse implements Serializable {
    public String ConnectionId;
    public String ResponseDateTime;
    public SignalRPaymentMessage Message;
}
