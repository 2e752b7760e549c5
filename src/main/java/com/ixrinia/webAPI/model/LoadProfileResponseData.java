/*
 * One load profile row as public fields. It holds a survey date, two graph points with labels, and
 * doubles for readings named in kW, kWh, kVA and kVAh, with meter and load details kept as text.
 */
package com.ixrinia.webAPI.model;

public class LoadProfileResponseData {

    public String surveydate;
    public double graphpoint1;
    public String graphpoint1lbl;
    public double graphpoint2;
    public String graphpoint2lbl;
    public double importkw;
    public double importkwh;
    public String billingunit;
    public double exportkwh;
    public double importkva;
    public double importkvah;
    public double exportkvah;
    public String meterno;
    public String sanctionedload;
    public String period;

}
