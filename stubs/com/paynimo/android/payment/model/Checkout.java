// Stand-in for the Paynimo SDK's Checkout model (not served by any registry): the payment request
// handed to PaymentModesActivity as the "checkoutData" extra, and the gateway's response it comes
// back with.
package com.paynimo.android.payment.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Checkout implements Serializable {

    private String merchantIdentifier;
    private String transactionIdentifier;
    private String transactionReference;
    private String transactionType;
    private String transactionSubType;
    private String transactionCurrency;
    private String transactionAmount;
    private String transactionDateTime;
    private String cartDescription;
    private String consumerIdentifier;
    private String consumerEmailID;
    private String consumerMobileNumber;
    private String merchantResponse;
    private final List<String[]> cartItems = new ArrayList<>();
    private MerchantResponsePayload merchantResponsePayload;

    public void setMerchantIdentifier(String merchantIdentifier) {
        this.merchantIdentifier = merchantIdentifier;
    }

    public void setTransactionIdentifier(String transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
    }

    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    public void setTransactionReference(String transactionReference) {
        this.transactionReference = transactionReference;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public void setTransactionSubType(String transactionSubType) {
        this.transactionSubType = transactionSubType;
    }

    public void setTransactionCurrency(String transactionCurrency) {
        this.transactionCurrency = transactionCurrency;
    }

    public void setTransactionAmount(String transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public String getTransactionAmount() {
        return transactionAmount;
    }

    public void setTransactionDateTime(String transactionDateTime) {
        this.transactionDateTime = transactionDateTime;
    }

    public void setCartDescription(String cartDescription) {
        this.cartDescription = cartDescription;
    }

    public void setConsumerIdentifier(String consumerIdentifier) {
        this.consumerIdentifier = consumerIdentifier;
    }

    public void setConsumerEmailID(String consumerEmailID) {
        this.consumerEmailID = consumerEmailID;
    }

    public void setConsumerMobileNumber(String consumerMobileNumber) {
        this.consumerMobileNumber = consumerMobileNumber;
    }

    public void setMerchantResponse(String merchantResponse) {
        this.merchantResponse = merchantResponse;
    }

    public void addCartItem(String identifier, String amount, String surchargeOrDiscountAmount, String skuCode,
                            String description, String providerIdentifier, String commissionAmount, String reference) {
        cartItems.add(new String[]{identifier, amount, surchargeOrDiscountAmount, skuCode, description,
                providerIdentifier, commissionAmount, reference});
    }

    /** The gateway's response; null until the payment screen has answered a payment. */
    public MerchantResponsePayload getMerchantResponsePayload() {
        return merchantResponsePayload;
    }

    public void setMerchantResponsePayload(MerchantResponsePayload merchantResponsePayload) {
        this.merchantResponsePayload = merchantResponsePayload;
    }

    public static class MerchantResponsePayload implements Serializable {

        private final String merchantTransactionIdentifier;
        private final PaymentMethod paymentMethod;

        public MerchantResponsePayload(String merchantTransactionIdentifier, PaymentMethod paymentMethod) {
            this.merchantTransactionIdentifier = merchantTransactionIdentifier;
            this.paymentMethod = paymentMethod;
        }

        public String getMerchantTransactionIdentifier() {
            return merchantTransactionIdentifier;
        }

        public PaymentMethod getPaymentMethod() {
            return paymentMethod;
        }
    }

    public static class PaymentMethod implements Serializable {

        private final String bankSelectionCode;
        private final PaymentTransaction paymentTransaction;

        public PaymentMethod(String bankSelectionCode, PaymentTransaction paymentTransaction) {
            this.bankSelectionCode = bankSelectionCode;
            this.paymentTransaction = paymentTransaction;
        }

        public String getBankSelectionCode() {
            return bankSelectionCode;
        }

        public PaymentTransaction getPaymentTransaction() {
            return paymentTransaction;
        }
    }

    public static class PaymentTransaction implements Serializable {

        private final String statusCode;
        private final String amount;

        public PaymentTransaction(String statusCode, String amount) {
            this.statusCode = statusCode;
            this.amount = amount;
        }

        public String getStatusCode() {
            return statusCode;
        }

        public String getAmount() {
            return amount;
        }
    }
}
