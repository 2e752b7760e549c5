package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class NumericRangeInfo {
    @Expose
    private ApiEnums.ResolutionInfo ResolutionType;

    public ApiEnums.ResolutionInfo getResolutionType() {
        return ResolutionType;
    }
}
