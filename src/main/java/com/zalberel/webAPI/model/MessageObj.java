/*
 * Message descriptor with code, text, display flag, color string and sort order.
 */
package com.zalberel.webAPI.model;

public class MessageObj
{
    public String code;
    public String message;
    public boolean isdisplay;
    public String color;
    public int order;
}
