/*
 * Returns a single MeterResetLog under the key Response, with XStatusLocal's status.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;

public class MeterResetResponse extends XStatusLocal {
    @Expose
    public MeterResetLog Response;
}
