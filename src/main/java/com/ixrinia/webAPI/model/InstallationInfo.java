/*
 * Carries two JSON-mapped strings about an installation: a date and an installer user id. Both are
 * kept as text with no parsing and are reached only through plain getters and setters.
 */
package com.ixrinia.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InstallationInfo implements Serializable {

    @SerializedName("installationDate")
    @Expose
    private String installationDate;
    /**
     * A String rather than a number, so any id format in the JSON is kept as is.
     */
    @SerializedName("installerUserId")
    @Expose
    private String installerUserId;

    public String getInstallationDate() {
        return installationDate;
    }

    public String getInstallerUserId() {
        return installerUserId;
    }

    public void setInstallationDate(String installationDate) {
        this.installationDate = installationDate;
    }

    public void setInstallerUserId(String installerUserId) {
        this.installerUserId = installerUserId;
    }
}
