/*
 * Wraps one ConsumerSlave record in a request that also carries the inherited registration ID.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerSlave;

public class DeleteConsumerSlaveUserRequest extends MobileAppRequest {
    @Expose
    public ConsumerSlave ConsumerSlavesInfo;
}
