/*
 * Payment setup for a registered vend: merchant transaction id, gateway id and interface type,
 * payment mode, registration date, requested and gateway amounts, auth and access keys, request
 * signature, card hash, and the bill, success, failure and notify URLs. Every field is private and
 * read-only through getters.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class VendTransactionInfo {
    @Expose
    private String MerchantTransId;

    /**
     * An int, the same type as PaymentGatewayInfo.getPaymentGatewayId returns.
     */
    @Expose
    private int PaymentGatewayId;

    @Expose
    private ApiEnums.TransactionPaymentMode PaymentMode;

    @Expose
    private int PGInterfaceType;

    /**
     * Kept as text, not a Date, so Gson does not parse it.
     */
    @Expose
    private String PaymentRegistrationDate;

    /**
     * RequestVendAmount is a double while GatewayVendAmount is a String, so the gateway figure
     * reaches callers exactly as sent, with its own formatting, and the two are never compared
     * here.
     */
    @Expose
    private double RequestVendAmount;

    @Expose
    private String GatewayVendAmount;

    @Expose
    private String AuthId;

    @Expose
    private String MerchantAccessKey;

    @Expose
    private String RequestSignature;

    @Expose
    private String UserCardsHash;

    @Expose
    private String BillUrl;

    @Expose
    private String SuccessUrl;

    @Expose
    private String FailureUrl;

    @Expose
    private String NotifyUrl;

    public String getMerchantTransId() {
        return MerchantTransId;
    }

    public int getPaymentGatewayId() {
        return PaymentGatewayId;
    }

    public ApiEnums.TransactionPaymentMode getPaymentMode() {
        return PaymentMode;
    }

    public int getPGInterfaceType() {
        return PGInterfaceType;
    }

    public String getPaymentRegistrationDate() {
        return PaymentRegistrationDate;
    }

    public double getRequestVendAmount() {
        return RequestVendAmount;
    }

    public String getGatewayVendAmount() {
        return GatewayVendAmount;
    }

    public String getAuthId() {
        return AuthId;
    }

    public String getMerchantAccessKey() {
        return MerchantAccessKey;
    }

    public String getRequestSignature() {
        return RequestSignature;
    }

    public String getUserCardsHash() {
        return UserCardsHash;
    }

    public String getBillUrl() {
        return BillUrl;
    }

    public String getSuccessUrl() {
        return SuccessUrl;
    }

    public String getFailureUrl() {
        return FailureUrl;
    }

    public String getNotifyUrl() {
        return NotifyUrl;
    }
}
