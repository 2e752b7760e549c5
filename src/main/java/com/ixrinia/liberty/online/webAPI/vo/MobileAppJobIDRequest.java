/*
 * Carries one job ID, which has a setter but no getter, besides the inherited registration ID.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;

public class MobileAppJobIDRequest extends MobileAppRequest {
    @Expose
    private long JobID;

    public void setJobID(long jobID) {
        this.JobID = jobID;
    }
}
