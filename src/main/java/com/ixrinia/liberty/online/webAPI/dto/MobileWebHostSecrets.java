/*
 * A host-app type code paired with its secret string, listed in
 * MobileSupplierInfo.getMobileWebHostSecrets.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;

public class MobileWebHostSecrets {
    @Expose
    private int HostAppType;

    @Expose
    private String Secret;

    public int getHostAppType() {
        return HostAppType;
    }

    public String getSecret() {
        return Secret;
    }
}
