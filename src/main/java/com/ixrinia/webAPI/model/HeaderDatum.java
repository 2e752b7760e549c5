/*
 * Plain public-field holder pairing a key with a numeric value, its unit and an order number.
 */
package com.ixrinia.webAPI.model;

public class HeaderDatum {

    public String unit;
    public String key;
    public double value;
    public int order;


}
