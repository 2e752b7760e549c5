/*
 * Plain holder for a version range, two flags and a Runnable; it has no logic of its own.
 */
package com.ixrinia.liberty.online.appDTO;

public class AppStatusCallback {
    public String minAppVersion;
    public String maxAppVersion;
    public boolean checkResponse;
    public boolean showUpdatePrompt;

    public Runnable callback;
}
