package com.gartenix.liberty.online.DataContract;

/**
 * One entry of the PaymentGatewayList that the server sends with the customer data. Gson fills
 * the fields by name.
 */
public class PaymentGateway {
    public String Id;
    /**
     * Name of a PaymentGatewayType constant, used as the gateway's key.
     */
    public String Type;
    public String DisplayText;
    public String BillUrl;
}
