/*
 * Request envelope that places the complaint-list query under a "data" key.
 */
package com.zalberel.webAPI.model;

public class GetComplaintRequest {
    public ComplaintListRequest data;
}
