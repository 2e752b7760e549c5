/*
 * Lists WAN module status conditions, each tied to a numeric value from 0x00 to 0x09 and a
 * readable description. A static map filled in declaration order lets valueOf(long) turn a value
 * back into its constant. toString returns the description instead of the constant name.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

public enum WanModuleStatusBitMask {



    Gateway_unable_to_communicate_with_WAN_engine(0x00,"Gateway is unable to communicate with WAN engine"),
    Gateway_unable_to_fetch_SIM_info(0x01,"Gateway is unable to fetch the SIM Information"),
    Gateway_unable_to_get_IP_from_network(0x02,"Gateway is unable to get the IP from the network"),
    Gateway_unable_to_register_on_network(0x03,"Gateway is unable to register on the network"),
    Gateway_unable_to_communicate_with_WSE_on_UDP(0x04,"Gateway is unable to communicate with WSE on UDP"),
    Wrong_APN_or_APN_not_configured(0x05,"wrong APN or APN is not configured"),
    Gateway_failed_to_resolve_DNS(0x06,"Gateway is failed to resolve DNS"),
    Check_Gateway_by_WSE_failed(0x07,"Check Gateway by WSE is failed"),
    Check_Meter_by_WSE_failed(0x08,"Check Meter by WSE is failed"),
    Reserved(0x09,"Reserved");

    private long value;
    private String description;

    /**
     * Filled once in the static block after all constants exist; each constant has its own value,
     * so no key is overwritten.
     */
    private static final Map<Long, WanModuleStatusBitMask> map = new LinkedHashMap<>();


    static {
        for (WanModuleStatusBitMask type : WanModuleStatusBitMask.values()) {
            map.put(type.value, type);
        }
    }

    WanModuleStatusBitMask(long value,String description) {
        this.value = value;
        this.description=description;
    }

    public long getValue() {
        return value;
    }



    /**
     * Overloads the built-in valueOf(String). It returns null for any value outside 0x00 to 0x09,
     * such as 0x0A, so callers must check the result.
     */
    public static WanModuleStatusBitMask valueOf(long wanModuleStatusFailedBitMask) {
        return map.get(wanModuleStatusFailedBitMask);
    }


    @NonNull
    @Override
    public String toString() {
        // Printing or string concatenation therefore shows the sentence; use name() to get the
        // constant's identifier.
        return description;
    }
}
