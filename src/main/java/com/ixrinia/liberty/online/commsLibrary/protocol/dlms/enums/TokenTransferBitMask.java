/*
 * Result codes for a token transfer, each paired with a text saying whether the token(s) were
 * accepted or why they were rejected. Gson reads and writes each constant as its code string
 * through SerializedName. A static map filled from values() lets valueOf(int) turn a received code
 * into a constant, and toString returns the text rather than the constant name.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

public enum TokenTransferBitMask {
    @SerializedName("0") Transaction_Successful(0, "Token(s) accepted."),
    @SerializedName("1") Authentication_Fail(1, "Token(s) rejected due to authentication failure"),
    @SerializedName("2") Duplicate_Transaction_Non_Engineering(2, "Token(s) rejected due to duplicate token"),
    @SerializedName("3") Duplicate_Transaction_Engineering(3, "Token(s) rejected due to duplicate token"),
    @SerializedName("4") Invalid_Parameter_Value(4, "Token(s) rejected due to out of window/invalid parametric value"),
    @SerializedName("5") Invalid_Tariff_Class(5, "Token(s) rejected due to invalid tariff class"),
    @SerializedName("6") Invalid_Tariff_Index(6, "Token(s) rejected due to invalid tariff index/reference id"),
    @SerializedName("7") Max_Credit_Limit_Exceeded(7, "Token(s) rejected due to vend amount become over max credit limit"),
    @SerializedName("8") Invalid_Transaction_Type(8, "Token(s) rejected due to invalid transaction type"),
    @SerializedName("9") Over_Debt(9, "Token(s) rejected due to over debt"),
    @SerializedName("10") In_Sufficient_Balance_for_Refund(10, "Token(s) rejected due to not enough in account for refund"),
    @SerializedName("11") Old_Transaction_Time_Seed(11, "Token(s) rejected due to transaction time seed is too old"),
    @SerializedName("12") Invalid_Transaction_Time_Seed(12, "Token(s) rejected due to transaction time seed is too new or invalid"),
    @SerializedName("13") Reserved_by_IPD00102(13, "Token(s) rejected due to unknown reason"),
    @SerializedName("14") Invalid_Meter_Mode(14, "Token(s) rejected due to invalid meter mode"),
    @SerializedName("15") Invalid_Change_Limit_and_Flags(15, "Token(s) rejected due to invalid change limits &amp; flags"),
    @SerializedName("21") Meter_is_Dormant(21, "Token(s) rejected due to meter is in dormant mode"),
    @SerializedName("63") Insufficient_Digits(63, "Token(s) rejected due to insufficient digits");


    /**
     * Keyed by the numeric code and filled once in the static block, after all constants exist.
     * Codes are not contiguous (0 to 15, then 21 and 63), so a lookup of a gap such as 16 finds
     * nothing.
     */
    private static final Map<Integer, TokenTransferBitMask> map = new LinkedHashMap<Integer, TokenTransferBitMask>();

    static {
        for (TokenTransferBitMask bitMask : TokenTransferBitMask.values()) {
            map.put(bitMask.value, bitMask);
        }
    }

    private int value;
    private String description;

    TokenTransferBitMask(int value, String descripion) {
        this.value = value;
        this.description = descripion;
    }

    /**
     * Overloads the built-in valueOf(String), which matches constant names; this one matches codes
     * and returns null for any code not declared, e.g. 20.
     */
    public static TokenTransferBitMask valueOf(int bitMaskValue) {
        return map.get(bitMaskValue);
    }

    /**
     * Codes 2 and 3 share one text, so the string alone cannot tell them apart.
     */
    @Override
    @NonNull
    public String toString() {
        return this.description;
    }
}
