/*
 * A meter removal job tracked by JobState and a workflow Status, with the codes issued for
 * decommission and settlement.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;

public class MeterRemovalJob {
    @Expose
    public long JobID;

    @Expose
    public String ServicePointNo;

    /**
     * This class names the meter OldMeterNo, not MeterNo, so the JSON key is OldMeterNo.
     */
    @Expose
    public String OldMeterNo;

    @Expose
    public ApiEnums.SupplyType SupplyType;

    @Expose
    public long TCN;

    @Expose
    public ApiEnums.MeterRemovalState JobState;

    @Expose
    public ApiEnums.JobWorkflowStatus Status;

    @Expose
    public String DecommissionUtrnCode;

    @Expose
    public String SettlementUtrnCode;

    @Expose
    public Date LastModifiedDate;
}
