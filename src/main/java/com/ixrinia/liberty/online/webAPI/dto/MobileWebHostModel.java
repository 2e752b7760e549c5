/*
 * Unlike the other DTOs, this one has a constructor and lowercase field names, so under Gson's
 * default naming its JSON keys are appId, appRegistrationId, sessionPassword and
 * mobileWebHostSecretsList.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;

public class MobileWebHostModel {
    @Expose
    public long appId;

    @Expose
    public long appRegistrationId;

    @Expose
    public String sessionPassword;

    /**
     * The secrets arrive here as a single String rather than a List of MobileWebHostSecrets, and
     * whatever encoding it uses is chosen by the caller.
     */
    @Expose
    public String mobileWebHostSecretsList;

    public MobileWebHostModel(long appId, long appRegistrationId, String sessionPassword, String mobileWebHostSecretsList) {
        this.appId = appId;
        this.appRegistrationId = appRegistrationId;
        this.sessionPassword = sessionPassword;
        this.mobileWebHostSecretsList = mobileWebHostSecretsList;
    }
}
