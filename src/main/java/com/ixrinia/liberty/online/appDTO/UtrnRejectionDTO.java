package com.ixrinia.liberty.online.appDTO;

import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

/**
 * Why a meter rejected a token: the reason code, when known, and the text shown.
 */
public class UtrnRejectionDTO {
    public ApiEnums.UtrnRejectionReason UtrnRejectionReason;
    public String RejectionReasonString;
}
