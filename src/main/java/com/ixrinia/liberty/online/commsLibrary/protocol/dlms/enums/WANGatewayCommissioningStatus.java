/*
 * Two commissioning states of a module, codes 0 and 1, each with a readable text returned by
 * toString. Gson maps them by code string, and valueOf(int) looks a code up in a static map,
 * returning null for any other number.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

public enum WANGatewayCommissioningStatus {
    @SerializedName("0")
    ReadyForCommissioning(0, "Module ready for commissioning"),
    @SerializedName("1")
    OutOfCommissioningMode(1, "Module out of commissioning mode");


    private static final Map<Integer, WANGatewayCommissioningStatus> map = new LinkedHashMap<Integer, WANGatewayCommissioningStatus>();

    static {
        for (WANGatewayCommissioningStatus bitMask : WANGatewayCommissioningStatus.values()) {
            map.put(bitMask.value, bitMask);
        }
    }

    private int value;
    private String description;

    WANGatewayCommissioningStatus(int value, String descripion) {
        this.value = value;
        this.description = descripion;
    }

    public static WANGatewayCommissioningStatus valueOf(int bitMaskValue) {
        return map.get(bitMaskValue);
    }

    /**
     * Gives back the numeric code, the inverse of valueOf(int).
     */
    public int getValue() {
        return value;
    }

    @Override
    @NonNull
    public String toString() {
        return this.description;
    }
}
