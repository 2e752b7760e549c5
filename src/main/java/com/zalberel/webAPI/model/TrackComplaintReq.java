/*
 * Wraps the complaint lookup fields under a single data member.
 */
package com.zalberel.webAPI.model;

public class TrackComplaintReq {
    public TrackComplaintData data;
}
