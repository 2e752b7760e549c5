package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class MobileAppBaseRequest  extends VO  {

    @Expose
    private final String AppVersion;

    @Expose
    private final ApiEnums.MobileOSType MobileOperatingSystem;

    @Expose
    private final ApiEnums.MobileAppType AppType;

    @Expose
    private String PhoneNo;

    public MobileAppBaseRequest() {
        // Read once when the request is built. If Shared.getAppVersion throws, the version is sent
        // as an empty string and the request still goes out.
        this.AppVersion =  getAppVersion(); //Calling getAppVersion method to return string value of appVersion
        // Every request reports Android and this app type. The fields are final and have no
        // setters, so subclasses cannot change them.
        this.MobileOperatingSystem = ApiEnums.MobileOSType.Android;
        this.AppType = ApiEnums.MobileAppType.SumoAppType;
    }

    /**
     * Swallows any exception, so building a request never fails because of the version lookup.
     */
    private String getAppVersion(){
        String appVersion = "";
        try{
            appVersion = Shared.getAppVersion(); //Calling getAppVersion of Shared and returning the value to appVersion
        }
        catch (Exception e){
            // Falls back to an empty version
        }
        return  appVersion;
    }

    public String getPhoneNo() {
        return PhoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        PhoneNo = phoneNo;
    }

}
