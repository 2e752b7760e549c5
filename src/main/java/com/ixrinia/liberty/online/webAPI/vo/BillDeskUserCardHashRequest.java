/*
 * Carries a consumer number and the Mtkn and VPAID strings, plus the inherited registration ID.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;

public class BillDeskUserCardHashRequest extends MobileAppRequest {
    @Expose
    public String ConsumerNo;

    @Expose
    public String Mtkn;

    @Expose
    public String VPAID;
}
