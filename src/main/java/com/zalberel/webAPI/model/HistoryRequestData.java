/*
 * Query naming a consumer by kNumber within a tenant; tenantId defaults to 0.
 */
package com.zalberel.webAPI.model;

public class HistoryRequestData
{
    public String kNumber;
    public int tenantId;
}
