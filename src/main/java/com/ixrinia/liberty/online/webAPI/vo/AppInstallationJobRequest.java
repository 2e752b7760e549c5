/*
 * Wraps one InstallationJob in a request that also carries the registration ID inherited from
 * MobileAppRequest.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.dto.InstallationJob;

public class AppInstallationJobRequest extends MobileAppRequest {
    @Expose
    public InstallationJob InstallationJob;
}
