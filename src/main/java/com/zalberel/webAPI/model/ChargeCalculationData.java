/*
 * Data holder for one charge calculation record: meter identity, readings, import and export
 * energy totals, charges, two debt ledgers and account balances. Fields use two access styles. The
 * energy totals and the kw/kva readings are public and also have getters and setters, while most
 * of the rest are private and reachable only through accessors. Most numeric fields, including ids
 * such as tenantId and nodeId, are float, while energy values and readings are double. Dates are
 * plain strings with no parsing here. Setters assign without checks, so any value, including a
 * negative one or NaN, is stored as given.
 */
package com.zalberel.webAPI.model;

public class ChargeCalculationData {
    /**
     * Public energy totals. Reading a field directly and calling getImportkwh or its siblings
     * touch the same storage, so both paths always agree.
     */
    public double importkwh;
    public double importkvah;
    public double exportkwh;
    public double exportkvah;
    /**
     * A public double with no getter or setter. Reading it as a count needs an explicit cast, for
     * example (long) 12.0 gives 12.
     */
    public double totalRowCount;
    /**
     * The ids and amounts below are float, which holds whole numbers exactly only up to 16,777,216
     * (2^24). A tenantId of 16,777,217 reads back as 16,777,216, and amounts keep about seven
     * significant digits.
     */
    private float tenantId;
    /**
     * Timestamps are kept as unparsed strings in whatever format the sender supplies.
     */
    private String createdOn;
    private String installationNo;
    private String meterNo;
    private String connectionNo;
    private String meterReadingDate;
    private float meterRent;
    private float nodeId;
    private float nodeTypeId;
    /**
     * Both readings are stored as given, and the class derives no consumption from them. A
     * difference such as 1250.5 - 1200.0 = 50.5 is not kept anywhere here.
     */
    private float previousReading;
    private float currentReading;
    private float arrears;
    private float batchId;
    private float fixedCharges;
    private float vendAmount;
    private float freeVenAmount;
    /**
     * The opening balance, closing balance and totalAmtDeducted are independent fields; no code
     * here keeps any arithmetic relation between them.
     */
    private float openingAccBalance;
    private float totalAmtDeducted;
    private float lastModifiedBy;
    private String lastModifiedOn;
    private float electricityCharges;
    /**
     * Two parallel debt ledgers, each with balance, added and deducted fields. Setters do not keep
     * a balance consistent with its added and deducted amounts.
     */
    private float debt1Balance;
    private float debt2Balance;
    private float debt1Added;
    private float debt2Added;
    private float debt1Deducted;
    private float debt2Deducted;
    private float closingAccBalance;
    private float creditDebit;
    private String mobileNo;
    /**
     * A public String with no accessor, so its meaning depends on the exact text the sender uses
     * rather than on a boolean value.
     */
    public String isNetMetering;
    /**
     * Private, with a getter and setter. Unlike the float amounts around it, it is kept as text.
     */
    private String prepayrebate;

    /**
     * Public readings with accessors. kwDateTime and kvaDateTime below are public but have no
     * accessors, so they are reached only as fields.
     */
    public double kwReading;
    public double kvaReading;
    public String kwDateTime;
    public String kvaDateTime;

    /**
     * Returns a float, so comparing the result with an int widens the int to float first. For
     * example, 16777217 == getTenantId() is true when 16,777,216 is stored.
     */
    public float getTenantId() {
        return tenantId;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getInstallationNo() {
        return installationNo;
    }

    public String getMeterNo() {
        return meterNo;
    }

    public String getConnectionNo() {
        return connectionNo;
    }

    public String getMeterReadingDate() {
        return meterReadingDate;
    }

    public float getMeterRent() {
        return meterRent;
    }

    public float getNodeId() {
        return nodeId;
    }

    public float getNodeTypeId() {
        return nodeTypeId;
    }

    public float getPreviousReading() {
        return previousReading;
    }

    public float getCurrentReading() {
        return currentReading;
    }

    public float getArrears() {
        return arrears;
    }

    public float getBatchId() {
        return batchId;
    }

    public float getFixedCharges() {
        return fixedCharges;
    }

    public float getVendAmount() {
        return vendAmount;
    }

    public float getFreeVenAmount() {
        return freeVenAmount;
    }

    public float getOpeningAccBalance() {
        return openingAccBalance;
    }

    public float getTotalAmtDeducted() {
        return totalAmtDeducted;
    }

    public float getLastModifiedBy() {
        return lastModifiedBy;
    }

    public String getLastModifiedOn() {
        return lastModifiedOn;
    }

    public float getElectricityCharges() {
        return electricityCharges;
    }

    public float getDebt1Balance() {
        return debt1Balance;
    }

    public float getDebt2Balance() {
        return debt2Balance;
    }

    public float getDebt1Added() {
        return debt1Added;
    }

    public float getDebt2Added() {
        return debt2Added;
    }

    public float getDebt1Deducted() {
        return debt1Deducted;
    }

    public float getDebt2Deducted() {
        return debt2Deducted;
    }

    public float getClosingAccBalance() {
        return closingAccBalance;
    }

    public float getCreditDebit() {
        return creditDebit;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getPrepayrebate() {
        return prepayrebate;
    }

    public double getImportkwh() {
        return importkwh;
    }

    public double getImportkvah() {
        return importkvah;
    }

    public double getExportkwh() {
        return exportkwh;
    }

    public double getExportkvah() {
        return exportkvah;
    }

    public void setTenantId(float tenantId) {
        this.tenantId = tenantId;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setInstallationNo(String installationNo) {
        this.installationNo = installationNo;
    }

    public void setMeterNo(String meterNo) {
        this.meterNo = meterNo;
    }

    public void setConnectionNo(String connectionNo) {
        this.connectionNo = connectionNo;
    }

    public void setMeterReadingDate(String meterReadingDate) {
        this.meterReadingDate = meterReadingDate;
    }

    public void setMeterRent(float meterRent) {
        this.meterRent = meterRent;
    }

    public void setNodeId(float nodeId) {
        this.nodeId = nodeId;
    }

    public void setNodeTypeId(float nodeTypeId) {
        this.nodeTypeId = nodeTypeId;
    }

    public void setPreviousReading(float previousReading) {
        this.previousReading = previousReading;
    }

    public void setCurrentReading(float currentReading) {
        this.currentReading = currentReading;
    }

    public void setArrears(float arrears) {
        this.arrears = arrears;
    }

    public void setBatchId(float batchId) {
        this.batchId = batchId;
    }

    public void setFixedCharges(float fixedCharges) {
        this.fixedCharges = fixedCharges;
    }

    public void setVendAmount(float vendAmount) {
        this.vendAmount = vendAmount;
    }

    public void setFreeVenAmount(float freeVenAmount) {
        this.freeVenAmount = freeVenAmount;
    }

    public void setOpeningAccBalance(float openingAccBalance) {
        this.openingAccBalance = openingAccBalance;
    }

    public void setTotalAmtDeducted(float totalAmtAeducted) {
        this.totalAmtDeducted = totalAmtAeducted;
    }

    public void setLastModifiedBy(float lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    public void setLastModifiedOn(String lastModifiedOn) {
        this.lastModifiedOn = lastModifiedOn;
    }

    public void setElectricityCharges(float electricityCharges) {
        this.electricityCharges = electricityCharges;
    }

    public void setDebt1Balance(float debt1Balance) {
        this.debt1Balance = debt1Balance;
    }

    public void setDebt2Balance(float debt2Balance) {
        this.debt2Balance = debt2Balance;
    }

    public void setDebt1Added(float debt1Added) {
        this.debt1Added = debt1Added;
    }

    public void setDebt2Added(float debt2Added) {
        this.debt2Added = debt2Added;
    }

    public void setDebt1Deducted(float debt1Deducted) {
        this.debt1Deducted = debt1Deducted;
    }

    public void setDebt2Deducted(float debt2Deducted) {
        this.debt2Deducted = debt2Deducted;
    }

    public void setClosingAccBalance(float closingAccBalance) {
        this.closingAccBalance = closingAccBalance;
    }

    public void setCreditDebit(float creditDebit) {
        this.creditDebit = creditDebit;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setPrepayrebate(String prepayrebate) {
        this.prepayrebate = prepayrebate;
    }

    public void setImportkwh(double importkwh) {
        this.importkwh = importkwh;
    }

    public void setImportkvah(double importkvah) {
        this.importkvah = importkvah;
    }

    public void setExportkwh(double exportkwh) {
        this.exportkwh = exportkwh;
    }

    public void setExportkvah(double exportkvah) {
        this.exportkvah = exportkvah;
    }

    public double getKwReading() {
        return kwReading;
    }

    public void setKwReading(double kwReading) {
        this.kwReading = kwReading;
    }

    public double getKvaReading() {
        return kvaReading;
    }

    public void setKvaReading(double kvaReading) {
        this.kvaReading = kvaReading;
    }
}
