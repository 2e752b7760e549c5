/*
 * Consumer lookup request for guest recharge. Gson binds its four private fields by their exact
 * names, with no annotations, and the getters and setters only read and write them.
 */
package com.zalberel.webAPI.model;

import java.io.Serializable;

public class GuestRechargeConsumerInfoRequest implements Serializable {

    /**
     * A primitive int, so a request built without calling setSupplyType is sent as 0. The string
     * fields stay null and, under default Gson settings, are left out of the JSON.
     */
    private int supplyType;
    private String requestId;
    private String meterNo;
    private String servicePointNo;

    public String getMeterNo() {
        return meterNo;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getServicePointNo() {
        return servicePointNo;
    }

    public int getSupplyType() {
        return supplyType;
    }

    public void setMeterNo(String meterNo) {
        this.meterNo = meterNo;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setServicePointNo(String servicePointNo) {
        this.servicePointNo = servicePointNo;
    }

    public void setSupplyType(int supplyType) {
        this.supplyType = supplyType;
    }
}
