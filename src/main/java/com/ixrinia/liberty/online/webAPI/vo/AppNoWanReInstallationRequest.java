/*
 * Carries one installation job ID behind a getter and setter, on top of the inherited registration
 * ID.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;

public class AppNoWanReInstallationRequest extends MobileAppRequest {
    /**
     * Primitive long, so it reads 0 until setInstallationJobID is called.
     */
    @Expose
    private long InstallationJobID;

    public long getInstallationJobID() {
        return InstallationJobID;
    }

    public void setInstallationJobID(long installationJobID) {
        this.InstallationJobID = installationJobID;
    }
}
