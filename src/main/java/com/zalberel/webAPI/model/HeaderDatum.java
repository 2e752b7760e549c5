/*
 * Public-field holder for one keyed numeric value with its unit and ordering index.
 */
package com.zalberel.webAPI.model;

public class HeaderDatum
{
    public String key;
    public int order;
    public String unit;
    public double value;
}
