/*
 * Gives the two WAN meter installation states one-byte codes, 0x00 over and 0x01 not over, and
 * registers each constant by code in a lazily created map.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import java.util.HashMap;

public enum WanMeterInstallationStatus {
    InstallationOver((byte)0x00),
    InstallationnotOver((byte)0x01);

    private final byte byteValue;
    WanMeterInstallationStatus(Byte value) {
        byteValue = value;
        synchronized (WanMeterInstallationStatus.class) {
            getMappings().put(value, this);
        }
    }
    /**
     * No initializer, so static initialization leaves the map the constructors filled intact.
     */
    private static HashMap<Byte, WanMeterInstallationStatus> mappings;
    private static HashMap<Byte, WanMeterInstallationStatus> getMappings() {
        synchronized (WanMeterInstallationStatus.class) {
            if (mappings == null) {
                mappings = new HashMap<>();
            }
        }
        return mappings;
    }
    public byte getValue()
    {
        return byteValue;
    }
}
