package com.ixrinia.liberty.online.appDTO.ihd;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the supply switch and, when it is off, the reasons (a bit mask of SupplyOffReason).
 */
public class MeterDataSupplySwitchInformation {
    private Short version;
    private SwitchStatus switch_status;
    private byte[] switch_off_reason;
    public String timestamp;

    public String getSwitch_status() {
        return switch_status != null ? switch_status.toString() : "--";
    }

    /**
     * The reasons whose bits are set, lowest bit first; null when the meter gave none.
     */
    public List<SupplyOffReason> getSwitchOffReason() {
        if (switch_off_reason == null) {
            return null;
        }
        List<SupplyOffReason> reasons = new ArrayList<>();
        int bitNumber = 0;
        for (int i = switch_off_reason.length - 1; i >= 0; i--) {
            for (int j = 0; j < 8; j++, bitNumber++) {
                if ((switch_off_reason[i] & (1 << j)) != 0) {
                    SupplyOffReason reason = SupplyOffReason.valueOf(bitNumber);
                    reasons.add(reason != null ? reason : SupplyOffReason.Other);
                }
            }
        }
        return reasons;
    }
}
