/*
 * An installation job: identifiers, supply and connection settings, consumer name, address and
 * phones, tariff and credit limits, temporary-connection dates, and a workflow Status with
 * ErrorDetails.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;

public class InstallationJob {
    @Expose
    public long JobID;

    @Expose
    public String ConsumerID;

    @Expose
    public String ServicePointNo;

    @Expose
    public String MeterNo;

    @Expose
    public long TCN;

    @Expose
    public ApiEnums.SupplyType SupplyType;

    @Expose
    public ApiEnums.AccountingMode AccountingMode;

    @Expose
    public ApiEnums.ConnectionMode ConnectionMode;

    @Expose
    public ApiEnums.WanStatus WanStatus;

    @Expose
    public String FirstName;

    @Expose
    public String LastName;

    @Expose
    public String HouseNo;

    @Expose
    public String Address1;

    @Expose
    public String Address2;

    @Expose
    public String Address3;

    @Expose
    public String Address4;

    @Expose
    public String PostCode;

    @Expose
    public String Phone1;

    @Expose
    public String Phone2;

    @Expose
    public String TariffCode;

    /**
     * SanctionedLoad, MaxCreditLimit and VendAmount are boxed Doubles, so each stays null when the
     * server sends no value.
     */
    @Expose
    public Double SanctionedLoad;

    @Expose
    public Double MaxCreditLimit;

    @Expose
    public Double VendAmount;

    /**
     * A boxed Boolean can be null, unlike IsForceNoWanInstallation just below, which defaults to
     * false.
     */
    @Expose
    public Boolean IsRuleBasedMonetaryLimits;

    @Expose
    public boolean IsForceNoWanInstallation;

    @Expose
    public Date TempConnectionStartDate;

    @Expose
    public Date TempConnectionEndDate;

    /**
     * ProcessDate is a plain String, so Gson does not parse it as a date the way it does the Date
     * fields above.
     */
    @Expose
    public String ProcessDate;

    @Expose
    public ApiEnums.JobWorkflowStatus Status;

    @Expose
    public String ErrorDetails;
}
