/*
 * Vend result: the MerchantTransId and the resulting VendingHistoryLog, with XStatusLocal's
 * status.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;

public class MobileAppVendResponse extends XStatusLocal {
    @Expose
    public String MerchantTransId;

    @Expose
    public VendingHistoryLog VendResponse;
}
