/*
 * Carries a service point number, a supply type and one FavouriteSessionData object, plus the
 * registration ID inherited from MobileAppRequest.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.dto.FavouriteSessionData;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class MobileAppFavSessionRequest extends MobileAppRequest {
    @Expose
    public String ServicePointNo;

    @Expose
    public ApiEnums.SupplyType SupplyType;

    @Expose
    public FavouriteSessionData FavouriteSession;
}
