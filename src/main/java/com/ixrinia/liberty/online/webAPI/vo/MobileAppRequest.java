package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;

public class MobileAppRequest extends MobileAppBaseRequest {
    @Expose
    private long AppRegistrationID;

    public long getAppRegistrationID() {
        return AppRegistrationID;
    }

    public void setAppRegistrationID(long appRegistrationID) {
        this.AppRegistrationID = appRegistrationID;
    }
}
