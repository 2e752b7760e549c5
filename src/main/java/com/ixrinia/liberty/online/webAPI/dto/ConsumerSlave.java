/*
 * A slave consumer record: request id, registration id, phone number and ConsumerSlaveStatus. It
 * is used by the add-slave and view-slaves responses.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class ConsumerSlave {
    @Expose
    public long AppRequestId;

    @Expose
    public long SlaveAppRegId;

    @Expose
    public String SlavePhoneNo;

    @Expose
    public ApiEnums.ConsumerSlaveStatus Status;
}
