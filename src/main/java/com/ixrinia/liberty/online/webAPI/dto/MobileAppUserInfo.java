/*
 * App user details returned by the server: user name, session password, rights, service point and
 * meter. All of them are read-only through getters.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;

public class MobileAppUserInfo {
    @Expose
    private String UserName;

    @Expose
    private String SessionPassword;

    /**
     * FullRights is a String, not a boolean, and this class does not interpret it.
     */
    @Expose
    private String FullRights;

    @Expose
    private String ServicePointNo;

    @Expose
    private String MeterNo;

    public String getUserName() {
        return UserName;
    }

    public String getSessionPassword() {
        return SessionPassword;
    }

    public String getFullRights() {
        return FullRights;
    }

    public String getServicePointNo() {
        return ServicePointNo;
    }

    public String getMeterNo() {
        return MeterNo;
    }
}
