/*
 * One billing-period record with the inherited flag accessors. Besides volume and charges, it
 * records whether the meter clock drifted, by how many seconds, and when.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto;

import java.util.Date;

/**
 * One billing-period record from a favourite-session read.
 */
public class HistoricalSnapshot extends DiagnosticFlags {
    public Date billingDateTime;
    public int historyIndex;
    public int volumeScalingFactor;
    public double cumulativeVolume;
    public double billAmount;
    public double standingChargesDeducted;
    public boolean isTimeDrift;
    public int timeDrfitInSeconds;
    public Date timeDriftObservationDate;
}
