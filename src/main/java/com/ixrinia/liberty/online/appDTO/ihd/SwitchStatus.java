package com.ixrinia.liberty.online.appDTO.ihd;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * State of the supply switch; the meter data carries "0", "1" or "2". toString gives the text
 * shown.
 */
public enum SwitchStatus {
    @SerializedName("0")
    SupplySwitchClosed("Supply on"),
    @SerializedName("1")
    SupplySwitchOpen("Supply off"),
    @SerializedName("2")
    SupplySwitchARM("Supply armed, to be switched on at the meter");

    private final String description;

    SwitchStatus(String description) {
        this.description = description;
    }

    @NonNull
    @Override
    public String toString() {
        return description;
    }
}
