/*
 * Carries the server's app status reply: the minimum and maximum app versions as strings, an
 * update-prompt flag and the consumer's app data. Gson matches JSON keys to these field names as
 * written, and the prompt flag is the only value that can change after parsing.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;

public class AppStatusResponse {

    @Expose
    private String MinAppVersion;
    @Expose
    private String MaxAppVersion;
    @Expose
    private boolean ShowUpdatePrompt;
    @Expose
    private MobileAppData AppData;

    public MobileAppData getAppData() {
        return AppData;
    }

    public String getMaxAppVersion() {
        return MaxAppVersion;
    }

    public String getMinAppVersion() {
        return MinAppVersion;
    }

    public boolean isShowUpdatePrompt() {
        return ShowUpdatePrompt;
    }

    public void setShowUpdatePrompt(boolean showUpdatePrompt) {
        ShowUpdatePrompt = showUpdatePrompt;
    }
}
