/*
 * Carries the filter, paging and sort settings of a charge-calculation query as private fields
 * that are reached only through getters and setters. Each getter and setter touches only its own
 * field, so calls can come in any order and no value is checked. Strings stay null and numbers
 * stay 0 until they are set. Six numeric getters return their int field widened to float, while
 * the matching setters take int.
 */
package com.zalberel.webAPI.model;

public class ChargeCalculationRequestData {
    private String dateFieldInfo;
    private int endNo;
    private int currentPage;
    private int filterRowsCount;
    private int pageSize;
    private String fromDate;
    private int tenantId;
    private String toDate;
    private String searchText;
    private int startNo;
    private String orderType;
    private String kNumber;
    private String orderBy;
    private String meterSerial;
    private int totalRows;


    /**
     * Widens the stored int to float, so a page set to 3 reads back as 3.0f; a caller that needs
     * an int must cast.
     */
    public float getCurrentPage() {
        return currentPage;
    }


    public String getDateFieldInfo() {
        return dateFieldInfo;
    }


    public float getEndNo() {
        return endNo;
    }


    public float getFilterRowsCount() {
        return filterRowsCount;
    }


    public String getFromDate() {
        return fromDate;
    }


    /**
     * The accessor name capitalises the K of the kNumber field; getKNumber and setKNumber both
     * work on that one field.
     */
    public String getKNumber() {
        return kNumber;
    }

    public String getMeterSerial() {
        return meterSerial;
    }

    public String getOrderBy() {
        return orderBy;
    }


    public String getOrderType() {
        return orderType;
    }


    public float getPageSize() {
        return pageSize;
    }


    public String getSearchText() {
        return searchText;
    }

    public float getStartNo() {
        return startNo;
    }


    /**
     * tenantId is one of the int fields whose getter keeps the int type.
     */
    public int getTenantId() {
        return tenantId;
    }


    public String getToDate() {
        return toDate;
    }


    public float getTotalRows() {
        return totalRows;
    }


    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }


    public void setDateFieldInfo(String dateFieldInfo) {
        this.dateFieldInfo = dateFieldInfo;
    }


    public void setEndNo(int endNo) {
        this.endNo = endNo;
    }


    public void setFilterRowsCount(int filterRowsCount) {
        this.filterRowsCount = filterRowsCount;
    }


    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }


    public void setKNumber(String kNumber) {
        this.kNumber = kNumber;
    }


    public void setMeterSerial(String meterSerial) {
        this.meterSerial = meterSerial;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }


    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }


    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }


    public void setStartNo(int startNo) {
        this.startNo = startNo;
    }


    public void setTenantId(int tenantId) {
        this.tenantId = tenantId;
    }


    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public void setTotalRows(int totalRows) {
        this.totalRows = totalRows;
    }
}
