/*
 * One supply control transaction: ids, meter and variant, supply type and connection mode, the
 * control mode and operation type applied, UtrnCode, issue date and remarks.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;

public class SupplyControlLog {
    @Expose
    public long TransactionID;

    @Expose
    public long JobID;

    @Expose
    public String ServicePointNo;

    @Expose
    public String MeterNo;

    @Expose
    public int MeterVariantID;

    @Expose
    public ApiEnums.SupplyType SupplyType;

    @Expose
    public ApiEnums.ConnectionMode ConnectionMode;

    /**
     * SupplyControlMode and SupplyControlOpType use separate enums, and the shorter field name
     * SupplyControlOpType is also the JSON key.
     */
    @Expose
    public ApiEnums.SupplyControlMode SupplyControlMode;

    @Expose
    public ApiEnums.SupplyControlOperationType SupplyControlOpType;

    @Expose
    public String UtrnCode;

    @Expose
    public Date IssueDate;

    @Expose
    public String Remarks;
}
