/*
 * Holds two double arrays, Ranges and Resolutions, along with a ResolutionInfo type. Nothing here
 * checks their lengths or their order.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class NumericRangeInfo {
    @Expose
    private ApiEnums.ResolutionInfo ResolutionType;

    @Expose
    private double[] Ranges;

    @Expose
    private double[] Resolutions;

    public ApiEnums.ResolutionInfo getResolutionType() {
        return ResolutionType;
    }

    /**
     * Returns the stored array itself, so edits by a caller change this object.
     */
    public double[] getRanges() {
        return Ranges;
    }

    public double[] getResolutions() {
        return Resolutions;
    }
}
