/*
 * Reports the last incomplete vend as a VendingHistoryLog, with XStatusLocal's status.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;

public class CheckAppIncompleteVendResponse extends XStatusLocal {
    @Expose
    private VendingHistoryLog LastIncompleteVendInfo;

    /**
     * Null when the server left out LastIncompleteVendInfo, so read its fields only after a null
     * check.
     */
    public VendingHistoryLog getLastIncompleteVendInfo() {
        return LastIncompleteVendInfo;
    }
}
