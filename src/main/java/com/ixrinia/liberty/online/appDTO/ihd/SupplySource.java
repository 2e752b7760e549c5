package com.ixrinia.liberty.online.appDTO.ihd;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * The supply the meter runs on; the meter data carries "0" or "1".
 */
public enum SupplySource {
    @SerializedName("0")
    Mains("Mains"),
    @SerializedName("1")
    DG("DG");

    private final String description;

    SupplySource(String description) {
        this.description = description;
    }

    @NonNull
    @Override
    public String toString() {
        return description;
    }
}
