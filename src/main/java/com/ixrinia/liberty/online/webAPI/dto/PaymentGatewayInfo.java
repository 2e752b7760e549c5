/*
 * One payment gateway option: id, numeric type, display text, environment, bill URL and secret
 * key. Instances are listed in MobileAppData and VerifyOtpResponse.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;

public class PaymentGatewayInfo {
    @Expose
    private int PaymentGatewayId;

    /**
     * Type is a raw int, not an ApiEnums value, so code reading it must know the numbering on its
     * own.
     */
    @Expose
    private int Type;

    @Expose
    private String DisplayText;

    @Expose
    private String Environment;

    @Expose
    private String BillUrl;

    /**
     * The lowercase k makes the JSON key Secretkey under Gson's default naming.
     */
    @Expose
    private String Secretkey;

    public int getPaymentGatewayId() {
        return PaymentGatewayId;
    }

    public int getType() {
        return Type;
    }

    public String getDisplayText() {
        return DisplayText;
    }

    public String getEnvironment() {
        return Environment;
    }

    public String getBillUrl() {
        return BillUrl;
    }

    public String getSecretkey() {
        return Secretkey;
    }
}
