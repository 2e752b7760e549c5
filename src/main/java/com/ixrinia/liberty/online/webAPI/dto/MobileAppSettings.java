/*
 * Supplier-side switches for the app, read through MobileSupplierInfo.getAppSettings.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;

public class MobileAppSettings {
    @Expose
    public boolean IsAllowedForceNoWanInstallation;

    @Expose
    public boolean IsAllowedSwitchAntenna;

    /**
     * Only this field is private with a getter; the two flags above are public.
     */
    @Expose
    private int NoWanReInstallationWaitPeriod;

    public int getNoWanReInstallationWaitPeriod() {
        return NoWanReInstallationWaitPeriod;
    }
}
