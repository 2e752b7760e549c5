/*
 * Holds one mutable record that combines meter quantities (imported and exported kwh and kvah, kw
 * and kva readings with their times, a net-metering flag and a row count) with the account figures
 * for a day's charge: balances, charges, readings, vend amounts and two separate debt ledgers. The
 * class computes nothing and validates nothing. Every getter returns the field as last stored.
 * Every setter, and the 43-argument constructor, stores exactly what it is given. Callers either
 * build an empty instance and fill it through setters, or pass all values at once through the full
 * constructor.
 */
package com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel;

import java.util.Date;

public class DailyCharge {


    /**
     * The ten fields from here down to totalRowCount are public, so callers may read or assign
     * them directly. Their getters and setters reach the same storage, so a value written either
     * way is seen both ways.
     */
    public double importkwh;
    public double importkvah;
    public double exportkwh;
    public double exportkvah;
    public double kwReading;
    public double kvaReading;
    /**
     * Both times are kept as raw strings. No format is parsed or checked, so any text, including
     * null, is stored as given.
     */
    public String kwDateTime;
    public String kvaDateTime;
    /**
     * Held as a String rather than a boolean, so the class accepts whatever marker the caller
     * passes and does not normalise it.
     */
    public String isNetMetering;
    /**
     * totalRowCount is a double like the readings around it, so a whole count such as 25 is read
     * back as 25.0.
     */
    public double totalRowCount;
     /**
      * Unlike the fields above, uniqueId is private and is reached only through getUniqueId,
      * setUniqueId and the full constructor.
      */
     private String uniqueId;


    //Daily Charge fields
    private float batchId;
    /**
     * batchId, tenantId, nodeId, nodeTypeId and lastModifiedBy are floats. A float holds every
     * whole number exactly only up to 16,777,216, so 16,777,217 passed to a setter is stored and
     * read back as 16,777,216.
     */
    private float tenantId;
    private float nodeId;
    private float nodeTypeId;
    /**
     * connectionNo, meterNo and installationNo are Strings, so leading zeros and non-digit
     * characters in them are kept.
     */
    private String connectionNo;
    private String meterNo;
    private String installationNo;
    /**
     * The setter stores the caller's Date object itself and the getter returns that same object.
     * Calling setTime on the returned Date therefore changes the value held here.
     */
    private Date meterReadingDate;
    /**
     * Opening balance, closing balance and total deducted are stored independently. Nothing here
     * derives one from the others, so a caller that changes one must set the others itself.
     */
    private float openingAccBalance;
    private float closingAccBalance;
    private float totalAmtDeducted;
    private float electricityCharges;
    private float meterRent;
    private float fixedCharges;
    private float creditDebit;
    /**
     * currentReading and previousReading are never compared. A current value below the previous
     * one is stored as is, and no consumption difference is kept.
     */
    private float currentReading;
    private float previousReading;
    private float arrears;
    private float vendAmount;
    private float freeVenAmount;
    /**
     * Each debt has its own deducted, added and balance values. The balance is not recomputed when
     * the deducted or added amount changes.
     */
    private float debt1Deducted;
    private float debt1Added;
    private float debt2Deducted;
    private float debt2Added;
    private float debt1Balance;
    private float debt2Balance ;
    /**
     * createdOn and lastModifiedOn are unparsed strings, while meterReadingDate is a Date, so
     * callers must handle the two kinds of timestamp differently.
     */
    private String createdOn;
    private float lastModifiedBy;
    private String lastModifiedOn;
    private String mobileNo;

    /**
     * prepayRebate is text, not a number, so nothing here combines it with the float amounts.
     */
    private String prepayRebate;

    private String noteMsg;

    /**
     * Leaves every numeric field at 0 and every String and Date at null until a setter or a direct
     * field write fills it.
     */
    public DailyCharge() {
    }

    /**
     * Getters return the stored value unchanged. An amount that was never set reads as 0.0f, and
     * an unset String reads as null.
     */
    public float getArrears() {
        return arrears;
    }

    public float getBatchId() {
        return batchId;
    }

    public float getClosingAccBalance() {
        return closingAccBalance;
    }

    public String getConnectionNo() {
        return connectionNo;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public float getCreditDebit() {
        return creditDebit;
    }

    public float getCurrentReading() {
        return currentReading;
    }

    public float getDebt1Added() {
        return debt1Added;
    }

    public float getDebt1Balance() {
        return debt1Balance;
    }

    public float getDebt1Deducted() {
        return debt1Deducted;
    }

    public float getDebt2Added() {
        return debt2Added;
    }

    public float getDebt2Balance() {
        return debt2Balance;
    }

    public float getDebt2Deducted() {
        return debt2Deducted;
    }

    public float getElectricityCharges() {
        return electricityCharges;
    }

    /**
     * Getters for the public fields return the same value as reading the field directly.
     */
    public double getExportkvah() {
        return exportkvah;
    }

    public double getExportkwh() {
        return exportkwh;
    }

    public float getFixedCharges() {
        return fixedCharges;
    }

    public float getFreeVenAmount() {
        return freeVenAmount;
    }

    public double getImportkvah() {
        return importkvah;
    }

    public double getImportkwh() {
        return importkwh;
    }

    public String getInstallationNo() {
        return installationNo;
    }

    public String getIsNetMetering() {
        return isNetMetering;
    }

    public String getKvaDateTime() {
        return kvaDateTime;
    }

    public double getKvaReading() {
        return kvaReading;
    }

    public String getKwDateTime() {
        return kwDateTime;
    }

    public double getKwReading() {
        return kwReading;
    }

    public float getLastModifiedBy() {
        return lastModifiedBy;
    }

    public String getLastModifiedOn() {
        return lastModifiedOn;
    }

    public String getMeterNo() {
        return meterNo;
    }

    public Date getMeterReadingDate() {
        return meterReadingDate;
    }

    public float getMeterRent() {
        return meterRent;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public float getNodeId() {
        return nodeId;
    }

    public float getNodeTypeId() {
        return nodeTypeId;
    }

    public String getNoteMsg() {
        return noteMsg;
    }

    public float getOpeningAccBalance() {
        return openingAccBalance;
    }

    public String getPrepayRebate() {
        return prepayRebate;
    }

    public float getPreviousReading() {
        return previousReading;
    }

    public float getTenantId() {
        return tenantId;
    }

    public float getTotalAmtDeducted() {
        return totalAmtDeducted;
    }

    public double getTotalRowCount() {
        return totalRowCount;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public float getVendAmount() {
        return vendAmount;
    }

    /**
     * Setters store any value without checks, so negative amounts, NaN and null are all accepted.
     */
    public void setArrears(float arrears) {
        this.arrears = arrears;
    }

    public void setBatchId(float batchId) {
        this.batchId = batchId;
    }

    public void setClosingAccBalance(float closingAccBalance) {
        this.closingAccBalance = closingAccBalance;
    }

    public void setConnectionNo(String connectionNo) {
        this.connectionNo = connectionNo;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setCreditDebit(float creditDebit) {
        this.creditDebit = creditDebit;
    }

    public void setCurrentReading(float currentReading) {
        this.currentReading = currentReading;
    }

    public void setDebt1Added(float debt1Added) {
        this.debt1Added = debt1Added;
    }

    public void setDebt1Balance(float debt1Balance) {
        this.debt1Balance = debt1Balance;
    }

    public void setDebt1Deducted(float debt1Deducted) {
        this.debt1Deducted = debt1Deducted;
    }

    public void setDebt2Added(float debt2Added) {
        this.debt2Added = debt2Added;
    }

    public void setDebt2Balance(float debt2Balance) {
        this.debt2Balance = debt2Balance;
    }

    public void setDebt2Deducted(float debt2Deducted) {
        this.debt2Deducted = debt2Deducted;
    }

    public void setElectricityCharges(float electricityCharges) {
        this.electricityCharges = electricityCharges;
    }

    public void setExportkvah(double exportkvah) {
        this.exportkvah = exportkvah;
    }

    public void setExportkwh(double exportkwh) {
        this.exportkwh = exportkwh;
    }

    public void setFixedCharges(float fixedCharges) {
        this.fixedCharges = fixedCharges;
    }

    public void setFreeVenAmount(float freeVenAmount) {
        this.freeVenAmount = freeVenAmount;
    }

    public void setImportkvah(double importkvah) {
        this.importkvah = importkvah;
    }

    public void setImportkwh(double importkwh) {
        this.importkwh = importkwh;
    }

    public void setInstallationNo(String installationNo) {
        this.installationNo = installationNo;
    }

    public void setIsNetMetering(String isNetMetering) {
        this.isNetMetering = isNetMetering;
    }

    public void setKvaDateTime(String kvaDateTime) {
        this.kvaDateTime = kvaDateTime;
    }

    public void setKvaReading(double kvaReading) {
        this.kvaReading = kvaReading;
    }

    public void setKwDateTime(String kwDateTime) {
        this.kwDateTime = kwDateTime;
    }

    public void setKwReading(double kwReading) {
        this.kwReading = kwReading;
    }

    public void setLastModifiedBy(float lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    public void setLastModifiedOn(String lastModifiedOn) {
        this.lastModifiedOn = lastModifiedOn;
    }

    public void setMeterNo(String meterNo) {
        this.meterNo = meterNo;
    }

    public void setMeterReadingDate(Date meterReadingDate) {
        this.meterReadingDate = meterReadingDate;
    }

    public void setMeterRent(float meterRent) {
        this.meterRent = meterRent;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setNodeId(float nodeId) {
        this.nodeId = nodeId;
    }

    public void setNodeTypeId(float nodeTypeId) {
        this.nodeTypeId = nodeTypeId;
    }

    public void setNoteMsg(String noteMsg) {
        this.noteMsg = noteMsg;
    }

    public void setOpeningAccBalance(float openingAccBalance) {
        this.openingAccBalance = openingAccBalance;
    }

    public void setPrepayRebate(String prepayRebate) {
        this.prepayRebate = prepayRebate;
    }

    public void setPreviousReading(float previousReading) {
        this.previousReading = previousReading;
    }

    public void setTenantId(float tenantId) {
        this.tenantId = tenantId;
    }

    public void setTotalAmtDeducted(float totalAmtDeducted) {
        this.totalAmtDeducted = totalAmtDeducted;
    }

    public void setTotalRowCount(double totalRowCount) {
        this.totalRowCount = totalRowCount;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setVendAmount(float vendAmount) {
        this.vendAmount = vendAmount;
    }

    /**
     * Arguments are positional and follow the field declaration order, 43 in all. Many
     * neighbouring parameters share the float or double type, so two values passed in each other's
     * place still compile and land in the wrong fields without any error.
     */
    public DailyCharge(double importkwh, double importkvah, double exportkwh,
            double exportkvah, double kwReading, double kvaReading, String kwDateTime,
            String kvaDateTime, String isNetMetering, double totalRowCount, String uniqueId,
            float batchId, float tenantId, float nodeId, float nodeTypeId, String connectionNo,
            String meterNo, String installationNo, Date meterReadingDate, float openingAccBalance,
            float closingAccBalance, float totalAmtDeducted, float electricityCharges,
            float meterRent, float fixedCharges, float creditDebit, float currentReading,
            float previousReading, float arrears, float vendAmount, float freeVenAmount,
            float debt1Deducted, float debt1Added, float debt2Deducted, float debt2Added,
            float debt1Balance, float debt2Balance, String createdOn, float lastModifiedBy,
            String lastModifiedOn, String mobileNo, String prepayRebate, String noteMsg) {
        // Each parameter is copied to the field of the same name; no argument is checked or
        // transformed.
        this.importkwh = importkwh;
        this.importkvah = importkvah;
        this.exportkwh = exportkwh;
        this.exportkvah = exportkvah;
        this.kwReading = kwReading;
        this.kvaReading = kvaReading;
        this.kwDateTime = kwDateTime;
        this.kvaDateTime = kvaDateTime;
        this.isNetMetering = isNetMetering;
        this.totalRowCount = totalRowCount;
        this.uniqueId = uniqueId;
        this.batchId = batchId;
        this.tenantId = tenantId;
        this.nodeId = nodeId;
        this.nodeTypeId = nodeTypeId;
        this.connectionNo = connectionNo;
        this.meterNo = meterNo;
        this.installationNo = installationNo;
        this.meterReadingDate = meterReadingDate;
        this.openingAccBalance = openingAccBalance;
        this.closingAccBalance = closingAccBalance;
        this.totalAmtDeducted = totalAmtDeducted;
        this.electricityCharges = electricityCharges;
        this.meterRent = meterRent;
        this.fixedCharges = fixedCharges;
        this.creditDebit = creditDebit;
        this.currentReading = currentReading;
        this.previousReading = previousReading;
        this.arrears = arrears;
        this.vendAmount = vendAmount;
        this.freeVenAmount = freeVenAmount;
        this.debt1Deducted = debt1Deducted;
        this.debt1Added = debt1Added;
        this.debt2Deducted = debt2Deducted;
        this.debt2Added = debt2Added;
        this.debt1Balance = debt1Balance;
        this.debt2Balance = debt2Balance;
        this.createdOn = createdOn;
        this.lastModifiedBy = lastModifiedBy;
        this.lastModifiedOn = lastModifiedOn;
        this.mobileNo = mobileNo;
        this.prepayRebate = prepayRebate;
        this.noteMsg = noteMsg;
    }


}
