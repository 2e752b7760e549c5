/*
 * Carries the CheckAppForUpdate reply: the version bounds and update-prompt flag from
 * AppStatusResponse, without its app data. The prompt flag is the only settable value.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;

public class MobileAppVersionResponse {

    @Expose
    private String MinAppVersion;
    @Expose
    private String MaxAppVersion;
    @Expose
    private boolean ShowUpdatePrompt;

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
