/*
 * Holds one complaint's tracking details, all as strings, including status, status time and
 * assignee remark.
 */
package com.zalberel.webAPI.model;

public class TrackComplaint {
    public String createdOn;
    public String assigneeRemark;
    public String consumerId;
    public String category;
    public String subCategory;
    public String description;
    public String complaintNumber;
    public String status;
    public String consumerName;
    public String statusTime;
}
