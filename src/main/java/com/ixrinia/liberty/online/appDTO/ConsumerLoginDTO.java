/*
 * Collects consumer login inputs: mobile, meter and service point numbers, supply type, app
 * version code and a boxed utility reference that may be null. The remaining fields hold a list of
 * mobile API URLs with an index counter, an overwrite flag, a default-URL flag and a HES URL.
 */
package com.ixrinia.liberty.online.appDTO;

import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.List;

public class ConsumerLoginDTO {
    public String mobileNo;
    public ApiEnums.SupplyType supplyType;
    public String meterNo;
    public String servicePointNo;
    public int appVersionCode;
    public Integer utilityRefNumber;
    public String companyName;
    public boolean overwriteBaseUrl;
    public List<String> sumoMobileApiUrlList;
    public int sumoMobileApiUrlListCounter;
    public boolean isResponseFromDefaultSumoHesUrl;
    public String sumoHesUrl;
}
