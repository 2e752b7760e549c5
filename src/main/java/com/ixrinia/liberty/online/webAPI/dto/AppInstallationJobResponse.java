/*
 * Wraps a single InstallationJob with XStatusLocal's status fields for the installation-job call.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;

public class AppInstallationJobResponse extends XStatusLocal {
    @Expose
    public InstallationJob InstallationJob;
}
