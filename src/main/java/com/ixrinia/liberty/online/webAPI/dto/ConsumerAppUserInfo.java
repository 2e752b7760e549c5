/*
 * One consumer entry from RegisterMobileUserResponse.ListConsumerInfo: supplier, company, service
 * point, meter, utility reference and supply type.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class ConsumerAppUserInfo {
    /**
     * The only public field; the other five are private and are read through getters.
     */
    @Expose
    public String SupplierName;

    @Expose
    private String CompanyName;

    @Expose
    private String ServicePointNo;

    @Expose
    private String MeterNo;

    /**
     * A boxed Integer, so getUtilityRefNo returns null instead of 0 when the key is missing.
     */
    @Expose
    private Integer UtilityRefNo;

    @Expose
    private ApiEnums.SupplyType SupplyType;

    public String getCompanyName() {
        return CompanyName;
    }

    public String getServicePointNo() {
        return ServicePointNo;
    }

    public String getMeterNo() {
        return MeterNo;
    }

    public Integer getUtilityRefNo() {
        return UtilityRefNo;
    }

    public ApiEnums.SupplyType getSupplyType() {
        return SupplyType;
    }
}
