package com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;

/**
 * The two diagnostic bytes a gas meter reports with each snapshot. Byte 0: valve state in bits
 * 0-1, battery state in bits 4-5, account state in bits 6-7. Byte 1: bit 0 front cover open,
 * bit 1 magnet tamper, bit 2 meter tilt, bit 3 overload, bit 4 valve leak, bit 5 clock fault.
 */
public class DiagnosticFlags {
    public byte[] diagnosticFlags;

    private int flagByte(int index) {
        if (diagnosticFlags == null || diagnosticFlags.length <= index) {
            return 0;
        }
        return diagnosticFlags[index] & 0xFF;
    }

    public CommonEnum.AccountStatus GetAccountStatus() {
        return CommonEnum.AccountStatus.valueOf(flagByte(0) & 0xC0);
    }

    public CommonEnum.BatteryStatus GetBatteryStatus() {
        return CommonEnum.BatteryStatus.valueOf(flagByte(0) & 0x30);
    }

    public CommonEnum.ValveStatus GetValveStatusWithoutLeak() {
        return CommonEnum.ValveStatus.valueOf(flagByte(0) & 0x03);
    }

    public CommonEnum.ValveStatus GetValveStatus() {
        return IsValveLeak() ? CommonEnum.ValveStatus.Leak : GetValveStatusWithoutLeak();
    }

    public boolean IsFrontCoverOpen() {
        return (flagByte(1) & 0x01) != 0;
    }

    public boolean IsMagnetTamper() {
        return (flagByte(1) & 0x02) != 0;
    }

    public boolean IsMeterTilt() {
        return (flagByte(1) & 0x04) != 0;
    }

    public boolean IsOverloaded() {
        return (flagByte(1) & 0x08) != 0;
    }

    public boolean IsValveLeak() {
        return (flagByte(1) & 0x10) != 0;
    }

    /**
     * 0 while the meter clock is good, 1 when it is invalid.
     */
    public int GetClockStatus() {
        return (flagByte(1) & 0x20) == 0 ? 0 : 1;
    }
}
