/*
 * Public-field bag of filter and paging values for load profile queries. It holds a tenant, meter
 * identifiers, a java.util.Date range, page bounds and counters, and several type codes.
 */
package com.ixrinia.webAPI.model;

import java.util.Date;

public class LoadProfileFilterModel {

    public int tenantId;
    public String kNumber;
    public String meterSerial;
    public Date fromDate;
    public Date toDate;
    public int requestSource;
    public int currentPage;
    public int startNo;
    public int endNo;
    public int pageSize;
    public int totalRows;
    public int durationType;
    public int actionId;
    public int patternType;
    public int filterRowsCount;

}
