/*
 * Carries the knumber and complaint number sent in a complaint lookup.
 */
package com.zalberel.webAPI.model;

public class TrackComplaintData {
    public String knumber;
    public String complaintNumber;
}
