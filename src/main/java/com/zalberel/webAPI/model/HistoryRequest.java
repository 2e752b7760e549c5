/*
 * Envelope that nests the history query under a single data field.
 */
package com.zalberel.webAPI.model;

public class HistoryRequest
{
    public HistoryRequestData data;
}
