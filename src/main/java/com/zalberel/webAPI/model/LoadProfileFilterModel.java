/*
 * Filter and paging settings for a load profile query: row range, page, date range and several
 * integer codes. Unset ints default to 0 and unset dates to null.
 */
package com.zalberel.webAPI.model;

import java.util.Date;

public class LoadProfileFilterModel {

    public int startNo;
    public int endNo;
    public int tenantId;
    public String meterSerial;
    public String kNumber;
    public int currentPage;
    public int pageSize;
    public Date fromDate;
    public Date toDate;
    public int totalRows;
    public int filterRowsCount;
    public int durationType;
    public int actionId;
    public int requestSource;
    public int patternType;

}
