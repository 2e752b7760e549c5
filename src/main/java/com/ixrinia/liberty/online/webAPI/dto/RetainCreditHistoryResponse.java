/*
 * Retain-credit history: RetainCreditLog entries with a TotalRecords count, plus XStatusLocal's
 * status fields.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;

import java.util.List;

public class RetainCreditHistoryResponse extends XStatusLocal {
    @Expose
    public long TotalRecords;

    @Expose
    public List<RetainCreditLog> RetainCreditLogs;
}
