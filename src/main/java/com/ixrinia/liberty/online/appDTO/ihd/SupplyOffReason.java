package com.ixrinia.liberty.online.appDTO.ihd;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Why the supply switch is off: one bit each of the switch-off reason the meter reports, bit 0
 * being the lowest bit of the last byte.
 */
public enum SupplyOffReason {
    Balance_Nil(0, "No credit left"),
    Emergency_Credit_Exhausted(1, "Emergency credit used up"),
    Over_Load(2, "Load above the limit"),
    Reduced_Supply_Over_Load(3, "Load above the reduced supply limit"),
    Remote_Disconnect(4, "Disconnected by the supplier"),
    Local_Disconnect(5, "Disconnected at the meter"),
    Tamper(6, "Tamper detected"),
    Other(7, "Other reason");

    private static final Map<Integer, SupplyOffReason> map = new LinkedHashMap<>();

    static {
        for (SupplyOffReason reason : SupplyOffReason.values()) {
            map.put(reason.bit, reason);
        }
    }

    private final int bit;
    private final String description;

    SupplyOffReason(int bit, String description) {
        this.bit = bit;
        this.description = description;
    }

    public int getValue() {
        return bit;
    }

    /**
     * Null for a bit number that no reason has.
     */
    public static SupplyOffReason valueOf(int bit) {
        return map.get(bit);
    }

    @NonNull
    @Override
    public String toString() {
        return description;
    }
}
