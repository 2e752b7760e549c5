/*
 * Retry counts, delays and an installation inactivity timeout for WAN commissioning, all plain
 * ints that default to 0.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class WanCommissioningConfigParameters {
    public int RetryCountForIsModuleReadyForCommissioning;
    public int RetryCountForGetNetworkParameterCall;
    public int DelayBetweenStartCommissioningAndIsModuleReadyForCommissioningInSeconds;
    public int DelayBeforeNextGetNetworkParameterCallInSeconds;
    public int InstallationInactivityTimeoutInSeconds;
}
