/*
 * Holds one monthly consumption record for a consumer: readings, unit and amount values with their
 * averages, power factor and maximum demand, with monthlyConsumptionKey as the text key that
 * MonthlyConsumptionPatternDao stores as the table's primary key. Fields are public and also
 * reachable through plain getters and setters, and the DAO fills instances either through the full
 * constructor or through the setters.
 */
package com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel;

import java.util.Date;

public class MonthlyConsumptionPattern {
    public String consumerNo;
    public Date consumptionDate;
    public double unitAvgValue;
    public double unitValue;
    public double inrAvgValue;
    public double inrValue;
    public double currentReading;
    public double powerFactor;
    public double maxDemand;
    /**
     * Primary key of the MONTHLY_CONSUMPTION_PATTERN table; it has to be set before insert because
     * the DAO never generates it.
     */
    public String monthlyConsumptionKey;

    /**
     * Parameter order is the table's column order with the key last.
     * MonthlyConsumptionPatternDao.readEntity passes cursor columns positionally in this order, so
     * reordering parameters of the same type silently swaps their values.
     */
    public MonthlyConsumptionPattern(String consumerNo, Date consumptionDate,
            double unitAvgValue, double unitValue, double inrAvgValue,
            double inrValue, double currentReading, double powerFactor,
            double maxDemand, String monthlyConsumptionKey) {
        this.consumerNo = consumerNo;
        // The Date reference is stored as given, not copied, so later changes to the caller's Date
        // object show up here too.
        this.consumptionDate = consumptionDate;
        this.unitAvgValue = unitAvgValue;
        this.unitValue = unitValue;
        this.inrAvgValue = inrAvgValue;
        this.inrValue = inrValue;
        this.currentReading = currentReading;
        this.powerFactor = powerFactor;
        this.maxDemand = maxDemand;
        this.monthlyConsumptionKey = monthlyConsumptionKey;
    }

    /**
     * Leaves the strings and the date null and every double at 0.0 until they are set.
     */
    public MonthlyConsumptionPattern() {
    }

    public String getConsumerNo() {
        return this.consumerNo;
    }

    public void setConsumerNo(String consumerNo) {
        this.consumerNo = consumerNo;
    }

    public Date getConsumptionDate() {
        return this.consumptionDate;
    }

    public void setConsumptionDate(Date consumptionDate) {
        this.consumptionDate = consumptionDate;
    }

    public double getUnitAvgValue() {
        return this.unitAvgValue;
    }

    public void setUnitAvgValue(double unitAvgValue) {
        this.unitAvgValue = unitAvgValue;
    }

    public double getUnitValue() {
        return this.unitValue;
    }

    public void setUnitValue(double unitValue) {
        this.unitValue = unitValue;
    }

    public double getInrAvgValue() {
        return this.inrAvgValue;
    }

    public void setInrAvgValue(double inrAvgValue) {
        this.inrAvgValue = inrAvgValue;
    }

    public double getInrValue() {
        return this.inrValue;
    }

    public void setInrValue(double inrValue) {
        this.inrValue = inrValue;
    }

    public double getCurrentReading() {
        return this.currentReading;
    }

    public void setCurrentReading(double currentReading) {
        this.currentReading = currentReading;
    }

    public double getPowerFactor() {
        return this.powerFactor;
    }

    public void setPowerFactor(double powerFactor) {
        this.powerFactor = powerFactor;
    }

    public double getMaxDemand() {
        return this.maxDemand;
    }

    public void setMaxDemand(double maxDemand) {
        this.maxDemand = maxDemand;
    }

    public String getMonthlyConsumptionKey() {
        return this.monthlyConsumptionKey;
    }

    public void setMonthlyConsumptionKey(String monthlyConsumptionKey) {
        this.monthlyConsumptionKey = monthlyConsumptionKey;
    }
}
