/*
 * Bill query parameters: paging (currentPage, pageSize, startNo, totalRows), a date range held as
 * strings, sort order, search text and connection identifiers.
 */
package com.zalberel.webAPI.model;

public class BillRequestData {
    public int tenantId;
    public int currentPage;
    public int pageSize;
    public String fromDate;
    public String toDate;
    public String kNumber;
    public int totalRows;
    public int startNo;
    public int filterRowsCount;
    public String searchText;
    public String orderType;
    public String orderBy;
    public String meterSerial;
}
