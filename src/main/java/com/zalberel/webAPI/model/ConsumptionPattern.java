/*
 * One point of a consumption series: a date string and four doubles (inrvalue, unitvalue and their
 * avg counterparts), reachable both as public fields and through getters and setters.
 */
package com.zalberel.webAPI.model;

public class ConsumptionPattern {

    public double inrvalue;
    public double unitvalue;
    public double inravgvalue;
    public double unitavgvalue;
    public String consumtiondate;

    /**
     * Explicit no-argument constructor; all four doubles start at 0.0 and consumtiondate at null.
     */
    public ConsumptionPattern() {
        super();
    }

    /**
     * Because the fields are also public, a value written directly to a field is what these
     * getters return.
     */
    public String getConsumtiondate() {
        return consumtiondate;
    }

    public double getInravgvalue() {
        return inravgvalue;
    }

    public double getInrvalue() {
        return inrvalue;
    }

    public double getUnitavgvalue() {
        return unitavgvalue;
    }

    public double getUnitvalue() {
        return unitvalue;
    }

    public void setConsumtiondate(String consumtiondate) {
        this.consumtiondate = consumtiondate;
    }

    public void setInravgvalue(double inravgvalue) {
        this.inravgvalue = inravgvalue;
    }

    public void setInrvalue(double inrvalue) {
        this.inrvalue = inrvalue;
    }

    public void setUnitavgvalue(double unitavgvalue) {
        this.unitavgvalue = unitavgvalue;
    }

    public void setUnitvalue(double unitvalue) {
        this.unitvalue = unitvalue;
    }
}
