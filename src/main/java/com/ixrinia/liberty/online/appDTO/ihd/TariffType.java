package com.ixrinia.liberty.online.appDTO.ihd;

import com.google.gson.annotations.SerializedName;

/**
 * Tariff type of the meter's general information; the meter data carries "0" or "1".
 */
public enum TariffType {
    @SerializedName("0")
    Tou,
    @SerializedName("1")
    Block
}
