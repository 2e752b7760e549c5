/*
 * Maps the one-byte acknowledgement code of a WAN module reply to a constant through a map built
 * once from values() in the static block. Lookups never return null, because an unknown code falls
 * back to UnknownError.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Acknowledgement code of the WAN module's answer to a commissioning request.
 */
public enum WanModuleOutAcknowledgement {
    Successful((byte) 0x00),
    UnknownError((byte) 0x01),
    MeterWaitingResetUTRN((byte) 0x02),
    DeviceAlreadyCommissioned((byte) 0x03);

    private static final Map<Byte, WanModuleOutAcknowledgement> map = new LinkedHashMap<>();

    static {
        for (WanModuleOutAcknowledgement acknowledgement : WanModuleOutAcknowledgement.values()) {
            map.put(acknowledgement.value, acknowledgement);
        }
    }

    private final Byte value;

    WanModuleOutAcknowledgement(byte value) {
        this.value = value;
    }

    public Byte getValue() {
        return value;
    }

    /**
     * An undefined code counts as UnknownError.
     */
    public static WanModuleOutAcknowledgement valueOf(Byte value) {
        // A null code also finds no entry and so yields UnknownError, as does an undefined code
        // such as 0x05.
        WanModuleOutAcknowledgement acknowledgement = map.get(value);
        return acknowledgement != null ? acknowledgement : UnknownError;
    }
}
