/*
 * Groups one favourite-session result. Device information and the snapshot start as empty objects
 * for parsers to fill, while historicalSnapshots stays null until assigned.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;

import java.util.Date;

/**
 * A favourite-session read: device information, current snapshot and billing history.
 */
public class FavSessionResponse {
    public CommonEnum.FavSessionStatus status;
    public DeviceInformation deviceInformation = new DeviceInformation();
    public CurrentSnapshot currentSnapshot = new CurrentSnapshot();
    public HistoricalSnapshot[] historicalSnapshots;
    public Date LastUpdatedOn;
}
