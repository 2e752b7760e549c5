/*
 * Plain holder for one row: a nullable Long id and a date-time string that is stored as given,
 * with no parsing or format check.
 */
package com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel;

/**
 * The receive date-time of a recharge token, kept as text.
 */
public class IxriniaTokenDateTimeTable {
    /**
     * Stays null until the row is inserted, so the DAO leaves the id unbound and then writes back
     * the id that SQLite assigns.
     */
    private Long TokenDateTimeTableId;
    private String rechargeTokenDateTime;

    public IxriniaTokenDateTimeTable() {
    }

    public IxriniaTokenDateTimeTable(Long TokenDateTimeTableId, String rechargeTokenDateTime) {
        this.TokenDateTimeTableId = TokenDateTimeTableId;
        this.rechargeTokenDateTime = rechargeTokenDateTime;
    }

    public Long getTokenDateTimeTableId() {
        return TokenDateTimeTableId;
    }

    public void setTokenDateTimeTableId(Long TokenDateTimeTableId) {
        this.TokenDateTimeTableId = TokenDateTimeTableId;
    }

    public String getRechargeTokenDateTime() {
        return rechargeTokenDateTime;
    }

    public void setRechargeTokenDateTime(String rechargeTokenDateTime) {
        this.rechargeTokenDateTime = rechargeTokenDateTime;
    }
}
