package com.ixrinia.liberty.online.appDTO.ihd;

/**
 * Request identifiers of the WAN module's commissioning method (the same codes as
 * DataEnums.WANRequestIdentifier).
 */
public enum WanModuleRequestId {
    StartCommissioning((byte) 0x0E),
    IsModuleReadyForCommissioning((byte) 0x0F),
    GetNetworkParameters((byte) 0x10),
    SwitchWanAntenna((byte) 0x11),
    EndCommissioning((byte) 0x12);

    private final Byte value;

    WanModuleRequestId(byte value) {
        this.value = value;
    }

    public Byte getValue() {
        return value;
    }
}
