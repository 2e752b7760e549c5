/*
 * Holds one day's consumption entry for a consumer: unit and money values with their averages, the
 * reading and a string key. DailyConsumptionPatternDao writes each field to its own column. It
 * rebuilds instances either through the eight-argument constructor or through the no-arg
 * constructor plus setters, so both paths must keep covering all eight fields.
 */
package com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel;

import java.util.Date;

public class DailyConsumptionPattern {
    public String consumerNo;
    public Date consumptionDate;
    public double unitAvgValue;
    public double unitValue;
    public double inrAvgValue;
    public double inrValue;
    public double currentReading;

    /**
     * dailyConsumptionKey is the primary key of the DAILY_CONSUMPTION_PATTERN table. The DAO uses
     * it as the entity's identity, and the table rejects a row where it is null.
     */
    public String dailyConsumptionKey;

    /**
     * Parameter order matches the DAO's column order 0 to 7, which readEntity relies on when it
     * passes cursor values positionally.
     */
    public DailyConsumptionPattern(String consumerNo, Date consumptionDate,
                                   double unitAvgValue, double unitValue, double inrAvgValue, double inrValue,
                                   double currentReading, String dailyConsumptionKey) {
        this.consumerNo = consumerNo;
        this.consumptionDate = consumptionDate;
        this.unitAvgValue = unitAvgValue;
        this.unitValue = unitValue;
        this.inrAvgValue = inrAvgValue;
        this.inrValue = inrValue;
        this.currentReading = currentReading;
        this.dailyConsumptionKey = dailyConsumptionKey;
    }

    public String getConsumerNo() {
        return consumerNo;
    }

    public Date getConsumptionDate() {
        return consumptionDate;
    }

    public double getCurrentReading() {
        return currentReading;
    }

    public String getDailyConsumptionKey() {
        return dailyConsumptionKey;
    }

    public double getInrAvgValue() {
        return inrAvgValue;
    }

    public double getInrValue() {
        return inrValue;
    }

    public double getUnitAvgValue() {
        return unitAvgValue;
    }

    public double getUnitValue() {
        return unitValue;
    }

    public void setConsumerNo(String consumerNo) {
        this.consumerNo = consumerNo;
    }

    public void setConsumptionDate(Date consumptionDate) {
        this.consumptionDate = consumptionDate;
    }

    public void setCurrentReading(double currentReading) {
        this.currentReading = currentReading;
    }

    public void setDailyConsumptionKey(String dailyConsumptionKey) {
        this.dailyConsumptionKey = dailyConsumptionKey;
    }

    public void setInrAvgValue(double inrAvgValue) {
        this.inrAvgValue = inrAvgValue;
    }

    public void setInrValue(double inrValue) {
        this.inrValue = inrValue;
    }

    public void setUnitAvgValue(double unitAvgValue) {
        this.unitAvgValue = unitAvgValue;
    }

    public void setUnitValue(double unitValue) {
        this.unitValue = unitValue;
    }

    /**
     * Used with the setters when the DAO refills an instance. The doubles start at 0.0 and the
     * references at null.
     */
    public DailyConsumptionPattern() {
    }
}
