/*
 * Carries one push device ID plus the inherited registration ID.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;

public class PushDeviceRequest extends MobileAppRequest {
    @Expose
    public String PushDeviceId;
}
