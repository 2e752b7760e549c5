/*
 * Meter diagnostic snapshot, nested in FavouriteSessionData as DiagnosticInfo.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class AppMeterDiagnosticInfo {
    /**
     * Every numeric field is a primitive, so a key absent from the JSON leaves 0, not null.
     */
    @Expose
    public int AccountStatus;

    @Expose
    public int BatteryStatus;

    @Expose
    public int InternalClockStatus;

    @Expose
    public int ValveStatus;

    @Expose
    public int BatteryDaysLeft;

    @Expose
    public long TimeDrift;

    @Expose
    public Date TimeDriftObservationDate;
}
