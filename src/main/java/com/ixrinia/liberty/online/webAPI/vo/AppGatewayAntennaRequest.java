/*
 * Pairs a GatewayAntennaInfo with the installation job given by InstallationJobID.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;

public class AppGatewayAntennaRequest extends MobileAppRequest {
    @Expose
    public long InstallationJobID;

    @Expose
    public GatewayAntennaInfo AntennaInfo;
}
