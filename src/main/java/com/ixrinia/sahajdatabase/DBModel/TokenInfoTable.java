/*
 * A mutable record for one token transaction, with private fields exposed only through paired
 * getters and setters. Instances come from a full-argument constructor that takes every field, or
 * from a no-argument constructor that leaves the fields at Java defaults. Both constructors first
 * set TransactionStatus to the Pending value from Enums.TokenTransactionStatus; the full
 * constructor then overwrites it with its argument. Money fields use mixed types (String, int,
 * double), and times use both Date and String.
 */
package com.ixrinia.sahajdatabase.DBModel;

import com.ixrinia.sahajdatabase.common.Enums;

import java.util.Date;

public class TokenInfoTable {
    /**
     * A wrapper type, so an unset id is null and can be told apart from 0.
     */
    private Long AppTokenId;
    private String MerchantTransId;
    /**
     * A primitive, so it reads 0 until set.
     */
    private long TransactionNumber;
    private String MeterSerialNo;
    private String TokenString;
    /**
     * Kept as text; nothing here parses or checks it as a number.
     */
    private String Amount;
    /**
     * Starts as Pending under the no-argument constructor and takes the caller's value under the
     * full one.
     */
    private int TransactionStatus;
    private int PreTransactionStatus;
    private String Status;
    /**
     * Stored as a free-form string, unlike TokenIssueDate, which is a Date.
     */
    private String TransactionDateTime;
    private int TokenCounter;
    private String TokenReceiveDateTime;
    private int TokenSource;
    private int TransactionType;
    private String ReasonCode;

    /**
     * Debt is an int, while credit and deduction are doubles, so fractional debt cannot be held
     * here.
     */
    private int BalanceDebt;
    private double BalanceCredit;
    private double DebtDeduction;
    private String TariffCode;
    private String CurrencyDescription;
    private long AppRegistrationId;
    /**
     * The setter stores the Date reference the caller passes, so later changes to that Date object
     * show through this field.
     */
    private Date TokenIssueDate;

    /**
     * Only a flag; no code in this class deletes anything based on it.
     */
    private boolean MarkedToBeDeleted;

    private String ServicePointNumber;
    private long ConnectionRefNo;
    private int SupplyType;

    /**
     * Nullable, like AppTokenId; null means no local id has been assigned.
     */
    private Long LocalId;
    private String UpdatedAccountBalance;
    /**
     * This flag and SyncedStatusToServerOn are set independently, and nothing here keeps them
     * consistent.
     */
    private boolean IsTokenStatusSyncedToServer;
    private Date SyncedStatusToServerOn;
    private int ApiRejectCode;
    /**
     * Integer, not int, so it can be null. A caller that unboxes getTokenType into an int gets a
     * NullPointerException when it is unset.
     */
    private Integer TokenType;
    /**
     * Defaults to false under the no-argument constructor.
     */
    private boolean AllowSingleSend;
    public boolean getAllowSingleSend() {
        return AllowSingleSend;
    }

    public String getAmount() {
        return Amount;
    }

    public double getBalanceCredit() {
        return this.BalanceCredit;
    }

    /**
     * Returns the whole-number debt; there is no fractional part to lose.
     */
    public int getBalanceDebt() {
        return this.BalanceDebt;
    }

    public void setBalanceDebt(int balanceDebt) {
        this.BalanceDebt = balanceDebt;
    }



    public int getApiRejectCode() {
        return ApiRejectCode;
    }

    public long getAppRegistrationId() {
        return AppRegistrationId;
    }

    public Long getAppTokenId() {
        return AppTokenId;
    }


    public long getConnectionRefNo() {
        return ConnectionRefNo;
    }

    public String getCurrencyDescription() {
        return CurrencyDescription;
    }

    public double getDebtDeduction() {
        return DebtDeduction;
    }

    /**
     * Reports only the stored flag; it does not check the sync time.
     */
    public boolean getIsTokenStatusSyncedToServer() {
        return IsTokenStatusSyncedToServer;
    }

    public Long getLocalId() {
        return LocalId;
    }

    public boolean getMarkedToBeDeleted() {
        return MarkedToBeDeleted;
    }

    public String getMerchantTransId() {
        return MerchantTransId;
    }

    public String getMeterSerialNo() {
        return MeterSerialNo;
    }

    public int getPreTransactionStatus() {
        return PreTransactionStatus;
    }

    public String getReasonCode() {
        return ReasonCode;
    }

    public String getServicePointNumber() {
        return ServicePointNumber;
    }

    public String getStatus() {
        return Status;
    }

    public int getSupplyType() {
        return SupplyType;
    }

    public Date getSyncedStatusToServerOn() {
        return SyncedStatusToServerOn;
    }

    public String getTariffCode() {
        return TariffCode;
    }

    public int getTokenCounter() {
        return TokenCounter;
    }

    public Date getTokenIssueDate() {
        return TokenIssueDate;
    }

    public String getTokenReceiveDateTime() {
        return TokenReceiveDateTime;
    }

    public int getTokenSource() {
        return TokenSource;
    }

    public String getTokenString() {
        return TokenString;
    }

    /**
     * May return null when no token type was given.
     */
    public Integer getTokenType() {
        return TokenType;
    }

    public String getTransactionDateTime() {
        return TransactionDateTime;
    }

    public long getTransactionNumber() {
        return TransactionNumber;
    }

    public int getTransactionStatus() {
        return TransactionStatus;
    }

    public int getTransactionType() {
        return TransactionType;
    }

    public String getUpdatedAccountBalance() {
        return UpdatedAccountBalance;
    }

    public void setAllowSingleSend(boolean allowSingleSend) {
        this.AllowSingleSend = allowSingleSend;
    }

    public void setAppRegistrationId(long appRegistrationId) {
        this.AppRegistrationId = appRegistrationId;
    }
    /**
     * Accepts null, which returns the id to its unset state.
     */
    public void setAppTokenId(Long val) {
        this.AppTokenId=val;
    }

    public void setBalanceCredit(double balanceCredit) {
        this.BalanceCredit = balanceCredit;
    }

    public void setCurrencyDescription(String currencyDescription) {
        CurrencyDescription = currencyDescription;
    }

    public void setDebtDeduction(double debtDeduction) {
        // Stored as given, with no sign or range check.
        DebtDeduction = debtDeduction;
    }



    public void setMarkedToBeDeleted(boolean markedToBeDeleted) {
        MarkedToBeDeleted = markedToBeDeleted;
    }



    public void setPreTransactionStatus(int preTransactionStatus) {
        PreTransactionStatus = preTransactionStatus;
    }

    public void setReasonCode(final String reasonCode) {
        ReasonCode = reasonCode;
    }

    /**
     * No validation; any int is accepted.
     */
    public void setSupplyType(int supplyType) {
        SupplyType = supplyType;
    }

    public void setSyncedStatusToServerOn(Date syncedStatusToServerOn) {
        SyncedStatusToServerOn = syncedStatusToServerOn;
    }
    public void setTariffCode(final String tariffCode) {
        TariffCode = tariffCode;
    }
    public void setServicePointNumber(final String servicePointNumber) {
        ServicePointNumber = servicePointNumber;
    }

    public void setTokenIssueDate(Date tokenIssueDate) {
        TokenIssueDate = tokenIssueDate;
    }

    public void setTransactionType(int transactionType) {
        TransactionType = transactionType;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }
    public void setApiRejectCode(int apiRejectCode) {
        ApiRejectCode = apiRejectCode;
    }

    public void setConnectionRefNo(long connectionRefNo) {
        ConnectionRefNo = connectionRefNo;
    }

    /**
     * Setting this does not update SyncedStatusToServerOn; callers set both when needed.
     */
    public void setIsTokenStatusSyncedToServer(boolean isTokenStatusSyncedToServer) {
        IsTokenStatusSyncedToServer = isTokenStatusSyncedToServer;
    }

    public void setLocalId(Long localId) {
        LocalId = localId;
    }

    public void setMerchantTransId(String merchantTransId) {
        MerchantTransId = merchantTransId;
    }

    public void setMeterSerialNo(String meterSerialNo) {
        MeterSerialNo = meterSerialNo;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setTokenCounter(int tokenCounter) {
        TokenCounter = tokenCounter;
    }

    public void setTokenReceiveDateTime(String tokenReceiveDateTime) {
        TokenReceiveDateTime = tokenReceiveDateTime;
    }

    public void setTokenSource(int tokenSource) {
        TokenSource = tokenSource;
    }

    public void setTokenString(String tokenString) {
        TokenString = tokenString;
    }

    /**
     * Null is allowed and clears the token type.
     */
    public void setTokenType(Integer tokenType) {
        TokenType = tokenType;
    }

    public void setTransactionDateTime(String transactionDateTime) {
        TransactionDateTime = transactionDateTime;
    }

    public void setTransactionNumber(long transactionNumber) {
        TransactionNumber = transactionNumber;
    }

    /**
     * Replaces the Pending default with any int, unchecked.
     */
    public void setTransactionStatus(int transactionStatus) {
        TransactionStatus = transactionStatus;
    }

    public void setUpdatedAccountBalance(String updatedAccountBalance) {
        UpdatedAccountBalance = updatedAccountBalance;
    }

    /**
     * Parameters follow the field order and are copied one for one. Callers must supply all 33
     * values in this order, because many neighbours share a type and a swap would compile
     * unnoticed.
     */
    public TokenInfoTable(
            Long AppTokenId,
            String MerchantTransId,
            long TransactionNumber,
            String MeterSerialNo,
            String TokenString,
            String Amount,
            int TransactionStatus,
            int PreTransactionStatus,
            String Status,
            String TransactionDateTime,
            int TokenCounter,
            String TokenReceiveDateTime,
            int TokenSource,
            int TransactionType,
            String ReasonCode,

            int BalanceDebt,
            double BalanceCredit,
            double DebtDeduction,
            String TariffCode,
            String CurrencyDescription,
            long AppRegistrationId,

            Date TokenIssueDate,
            boolean MarkedToBeDeleted,
            String ServicePointNumber,
            long ConnectionRefNo,
            int SupplyType,
            Long LocalId,
            String UpdatedAccountBalance,
            boolean IsTokenStatusSyncedToServer,
            Date SyncedStatusToServerOn,
            int ApiRejectCode,
            Integer TokenType,
            boolean AllowSingleSend
    )

    {
        // This Pending default is overwritten by the TransactionStatus argument a few lines later,
        // so under this constructor the stored status is always the caller's value; passing 0, for
        // example, stores 0.
        this.TransactionStatus = Enums.TokenTransactionStatus.Pending.getValue();
        this.AppTokenId = AppTokenId;
        this.MerchantTransId = MerchantTransId;
        this.TransactionNumber = TransactionNumber;
        this.MeterSerialNo = MeterSerialNo;
        this.TokenString = TokenString;
        this.Amount = Amount;
        this.TransactionStatus = TransactionStatus;
        this.PreTransactionStatus = PreTransactionStatus;
        this.Status = Status;
        this.TransactionDateTime = TransactionDateTime;
        this.TokenCounter = TokenCounter;
        this.TokenReceiveDateTime = TokenReceiveDateTime;
        this.TokenSource = TokenSource;
        this.TransactionType = TransactionType;
        this.ReasonCode = ReasonCode;
        this.BalanceDebt = BalanceDebt;
        this.BalanceCredit = BalanceCredit;
        this.DebtDeduction = DebtDeduction;
        this.TariffCode = TariffCode;
        this.CurrencyDescription = CurrencyDescription;
        this.AppRegistrationId = AppRegistrationId;
        this.TokenIssueDate = TokenIssueDate;
        this.MarkedToBeDeleted = MarkedToBeDeleted;
        this.ServicePointNumber = ServicePointNumber;
        this.ConnectionRefNo = ConnectionRefNo;
        this.SupplyType = SupplyType;
        this.LocalId = LocalId;
        this.UpdatedAccountBalance = UpdatedAccountBalance;
        this.IsTokenStatusSyncedToServer = IsTokenStatusSyncedToServer;
        this.SyncedStatusToServerOn = SyncedStatusToServerOn;
        this.ApiRejectCode = ApiRejectCode;
        this.TokenType = TokenType;
        // The last field assigned; every parameter now has its field set.
        this.AllowSingleSend=AllowSingleSend;
    }

    /**
     * Leaves every other field at its Java default (null for objects, 0 for numbers, false for
     * booleans).
     */
    public TokenInfoTable() {
        // Pending is the only non-default starting value an empty record gets.
        this.TransactionStatus = Enums.TokenTransactionStatus.Pending.getValue();
    }
}
