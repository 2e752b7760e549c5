/*
 * Plain data holder for one meter reading code row: a nullable Long id, four text values
 * (abcToken, month, reason, meterSerialNo) and two int values (status, codeType), each with a
 * direct getter and setter. It holds no logic and checks nothing, so callers fill it through the
 * full constructor or the setters.
 */
package com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel;

/**
 * Row of IXRINIA_METER_READING_CODE_TABLE, mapped by IxriniaMeterReadingCodeTableDao.
 * MeterReadingCodeTableId is the primary key (column _id).
 */
public class IxriniaMeterReadingCodeTable {
    /**
     * Boxed Long, so unlike the int fields it can stay null.
     */
    private Long MeterReadingCodeTableId;
    private String abcToken;
    private String month;
    /**
     * Primitive int, so it reads 0, never null, after the no-arg constructor; codeType behaves the
     * same way.
     */
    private int status;
    private String reason;
    private int codeType;
    private String meterSerialNo;

    /**
     * Leaves the id and every String field null and both ints at 0.
     */
    public IxriniaMeterReadingCodeTable() {
    }

    /**
     * Copies each argument into its field in parameter order, with no validation.
     */
    public IxriniaMeterReadingCodeTable(Long MeterReadingCodeTableId, String abcToken, String month, int status, String reason, int codeType, String meterSerialNo) {
        this.MeterReadingCodeTableId = MeterReadingCodeTableId;
        this.abcToken = abcToken;
        this.month = month;
        this.status = status;
        this.reason = reason;
        this.codeType = codeType;
        this.meterSerialNo = meterSerialNo;
    }

    public Long getMeterReadingCodeTableId() {
        return MeterReadingCodeTableId;
    }

    public void setMeterReadingCodeTableId(Long MeterReadingCodeTableId) {
        this.MeterReadingCodeTableId = MeterReadingCodeTableId;
    }

    public String getAbcToken() {
        return abcToken;
    }

    public void setAbcToken(String abcToken) {
        this.abcToken = abcToken;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getCodeType() {
        return codeType;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public String getMeterSerialNo() {
        return meterSerialNo;
    }

    public void setMeterSerialNo(String meterSerialNo) {
        this.meterSerialNo = meterSerialNo;
    }
}
