/*
 * Gson-mapped pair of installation date and installer user id, both held as raw strings behind
 * plain getters and setters.
 */
package com.zalberel.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InstallationInfo implements Serializable {

    /**
     * The date stays in whatever string form was sent; nothing here parses or validates it.
     */
    @SerializedName("installationDate")
    @Expose
    private String installationDate;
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
