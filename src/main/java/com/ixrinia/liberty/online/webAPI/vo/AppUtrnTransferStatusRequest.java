/*
 * Carries, for one transaction ID, an accepted-by-meter flag, a rejection reason, a balance and
 * two timestamps.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;

public class AppUtrnTransferStatusRequest extends MobileAppRequest {
    @Expose
    public long TransactionID;

    @Expose
    public boolean IsUtrnAcceptedByMeter;

    @Expose
    public ApiEnums.UtrnRejectionReason RejectionReason;

    /**
     * Boxed Double, so it can stay null; Gson's default settings leave null fields out of the
     * JSON.
     */
    @Expose
    public Double AccountBalance;

    @Expose
    public Date IssueDate;

    @Expose
    public Date UtrnTransferTime;
}
