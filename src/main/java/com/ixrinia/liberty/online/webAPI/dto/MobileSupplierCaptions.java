/*
 * Two supplier-defined caption strings for the meter debt accounts.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;

public class MobileSupplierCaptions {
    @Expose
    public String MeterDebtAccount1;

    @Expose
    public String MeterDebtAccount2;
}
