/*
 * One meter event: a numeric code, its description, the meter number and the timestamp text.
 */
package com.zalberel.webAPI.model;

public class Event {
    public String description;
    public String meterno;
    public String eventdatetime;
    public int eventcode;

}
