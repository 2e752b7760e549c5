/*
 * Request envelope that places the guest recharge history query under a "data" key.
 */
package com.zalberel.webAPI.model;

public class GuestRechargeHistoryRequest {

    public GuestRechargeHistoryRequestData data;
}
