/*
 * Pairs a token's UTRN status with its retained-credit reply, which stays null unless assigned.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;

public class SmapSendTokenResponse {
    public CommonEnum.UTRNStatus UtrnStatus;
    public SmapRetainCreditTokenResponse RetainCreditTokenResponse;
}
