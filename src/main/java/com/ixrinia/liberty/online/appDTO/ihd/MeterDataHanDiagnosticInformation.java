/*
 * Keeps the meter's HAN diagnostic block as boxed numbers and text, and hands each value out as
 * display text through toText. A reported zero therefore reads "0" while an absent value reads
 * "--". The getters return only strings, and timestamp is a public field returned as stored.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

/**
 * The meter's HAN diagnostics. The getters give "--" for a missing value.
 */
public class MeterDataHanDiagnosticInformation {
    private Short version;
    private String han_stack_version;
    private Integer connection_rssi;
    private Integer resetcount_hw;
    private Integer resetcount_sw;
    private Integer fault_overcurrent_count;
    private Integer fault_rf_recovery_count;
    private Integer fault_module_count;
    private Integer fault_fcs_error_count;
    public String timestamp;

    /**
     * Any boxed value prints through its own toString, so an rssi of -70 gives "-70" and a version
     * of 3 gives "3"; only null turns into the placeholder.
     */
    private static String toText(Object value) {
        return value != null ? value.toString() : "--";
    }

    public String getVersion() {
        return toText(version);
    }

    public String getHan_stack_version() {
        return toText(han_stack_version);
    }

    public String getConnection_rssi() {
        return toText(connection_rssi);
    }

    public String getResetcount_hw() {
        return toText(resetcount_hw);
    }

    public String getResetcount_sw() {
        return toText(resetcount_sw);
    }

    public String getFault_overcurrent_count() {
        return toText(fault_overcurrent_count);
    }

    public String getFault_rf_recovery_count() {
        return toText(fault_rf_recovery_count);
    }

    public String getFault_module_count() {
        return toText(fault_module_count);
    }

    public String getFault_fcs_error_count() {
        return toText(fault_fcs_error_count);
    }
}
