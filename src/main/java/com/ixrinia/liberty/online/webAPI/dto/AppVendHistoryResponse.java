/*
 * Vend history reply: an array of VendingHistoryLog entries and a separate TotalRecords count,
 * plus XStatusLocal's status.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;

public class AppVendHistoryResponse extends XStatusLocal {
    @Expose
    public long TotalRecords;

    @Expose
    public VendingHistoryLog[] VendHistoryLogs;
}
