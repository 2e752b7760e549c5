package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.controller.AppController;

public class MobileAppRequest extends MobileAppBaseRequest {
    @Expose
    private long AppRegistrationID;

    /** The active app registration, as built; a caller for another registration sets its own. */
    public MobileAppRequest() {
        this.AppRegistrationID = AppController.GetActiveAppRegistrationID();
    }

    public long getAppRegistrationID() {
        return AppRegistrationID;
    }

    public void setAppRegistrationID(long appRegistrationID) {
        this.AppRegistrationID = appRegistrationID;
    }
}
