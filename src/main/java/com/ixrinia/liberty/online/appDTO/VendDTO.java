/*
 * Holds ten transaction fields (transaction number, amount, currency, token, token issue and
 * received dates, status text, meter number, and two int codes) so that Android can pass them
 * between components as a Parcel. Objects are built through the public all-fields constructor or
 * through the setters. writeToParcel flattens the fields in a fixed order, and CREATOR rebuilds an
 * object by reading them back in that same order through the private Parcel constructor.
 */
package com.ixrinia.liberty.online.appDTO;

import android.os.Parcel;
import android.os.Parcelable;

public class VendDTO implements Parcelable {
    /**
     * Because this is a boxed Long it may hold null, but it must be set before writeToParcel runs,
     * since writeLong takes a primitive and the value is unboxed.
     */
    private Long TransactionNo;
    private String TransactionAmount;
    private String Currency;
    private String TokenIssueDate;
    private String Token;
    private String Status;
    private String MeterNo;
    private int TransactionStatus;
    private String TokenReceivedDate;
    private int UtrnRejectionReason;

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors or other special objects are written into the
        // Parcel.
        return 0;
    }

    public String getCurrency() {
        return Currency;
    }

    public String getMeterNo() {
        return MeterNo;
    }

    public String getStatus() {
        return Status;
    }

    public String getToken() {
        return Token;
    }

    public String getTokenIssueDate() {
        return TokenIssueDate;
    }

    public String getTokenReceivedDate() {
        return TokenReceivedDate;
    }

    public String getTransactionAmount() {
        return TransactionAmount;
    }

    public Long getTransactionNo() {
        return TransactionNo;
    }

    public int getTransactionStatus() {
        return TransactionStatus;
    }

    public int getUtrnRejectionReason() {
        return UtrnRejectionReason;
    }

    public void setCurrency(String currency) {
        Currency = currency;
    }

    public void setMeterNo(String meterNo) {
        MeterNo = meterNo;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setToken(String token) {
        Token = token;
    }

    public void setTokenIssueDate(String tokenIssueDate) {
        TokenIssueDate = tokenIssueDate;
    }

    public void setTokenReceivedDate(String tokenReceivedDate) {
        TokenReceivedDate = tokenReceivedDate;
    }

    public void setTransactionAmount(String transactionAmount) {
        TransactionAmount = transactionAmount;
    }

    public void setTransactionNo(Long transactionNo) {
        TransactionNo = transactionNo;
    }

    public void setTransactionStatus(int transactionStatus) {
        TransactionStatus = transactionStatus;
    }

    public void setUtrnRejectionReason(int utrnRejectionReason) {
        UtrnRejectionReason = utrnRejectionReason;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format. The private Parcel constructor reads in exactly
        // this sequence, so any field that is added, removed or reordered must be changed in both
        // places, or every later value is read from the wrong slot. Null Strings can be written,
        // but a null TransactionNo fails on unboxing.
        dest.writeLong(this.TransactionNo);
        dest.writeString(this.TransactionAmount);
        dest.writeString(this.Currency);
        dest.writeString(this.TokenIssueDate);
        dest.writeString(this.Token);
        dest.writeString(this.Status);
        dest.writeString(this.MeterNo);
        dest.writeInt(this.TransactionStatus);
        dest.writeString(this.TokenReceivedDate);
        dest.writeInt(this.UtrnRejectionReason);
    }

    /**
     * Stores each argument unchanged, with no checks, so null Strings and a null transaction
     * number are accepted here.
     */
    public VendDTO(Long transactionNo, String transactionAmount, String currency, String tokenIssueDate, String token, String status, String meterNo, int transactionStatus, String tokenReceivedDate, int utrnRejectionReason) {
        TransactionNo = transactionNo;
        TransactionAmount = transactionAmount;
        Currency = currency;
        TokenIssueDate = tokenIssueDate;
        Token = token;
        Status = status;
        MeterNo = meterNo;
        TransactionStatus = transactionStatus;
        TokenReceivedDate = tokenReceivedDate;
        UtrnRejectionReason = utrnRejectionReason;
    }

    /**
     * Reads the ten values back in the order writeToParcel wrote them. readLong returns a
     * primitive, so TransactionNo is never null after unparcelling.
     */
    private VendDTO(Parcel in) {
        this.TransactionNo = in.readLong();
        this.TransactionAmount = in.readString();
        this.Currency = in.readString();
        this.TokenIssueDate = in.readString();
        this.Token = in.readString();
        this.Status = in.readString();
        this.MeterNo = in.readString();
        this.TransactionStatus = in.readInt();
        this.TokenReceivedDate = in.readString();
        this.UtrnRejectionReason = in.readInt();
    }

    /**
     * Android looks up this static field by name to recreate VendDTO objects from a Parcel, so it
     * must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<VendDTO> CREATOR = new Parcelable.Creator<VendDTO>() {
        @Override
        public VendDTO createFromParcel(Parcel source) {
            return new VendDTO(source);
        }

        @Override
        public VendDTO[] newArray(int size) {
            // Only allocates the array; every slot starts as null.
            return new VendDTO[size];
        }
    };
}
