/*
 * Carries a list of InstallationJob records alongside XStatusLocal's status. Gson fills the
 * private list by reflection, since the class has no setter.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;

import java.util.List;

public class AppInstallationHistoryResponse extends XStatusLocal {
    @Expose
    private List<InstallationJob> InstallationList;

    /**
     * Returns the stored list itself, not a copy, or null when the key was absent from the JSON.
     */
    public List<InstallationJob> getInstallationList() {
        return InstallationList;
    }
}
