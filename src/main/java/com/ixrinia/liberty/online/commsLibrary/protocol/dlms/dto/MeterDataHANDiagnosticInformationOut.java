/*
 * Diagnostic block: han_stack_version text, connection_rssi, hardware and software reset counts,
 * and four fault counters; all boxed, so each may be null.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class MeterDataHANDiagnosticInformationOut extends DlmsOut {
    public Short version;
    public String han_stack_version;
    public Integer connection_rssi;
    public Integer resetcount_hw;
    public Integer resetcount_sw;
    public Integer fault_overcurrent_count;
    public Integer fault_rf_recovery_count;
    public Integer fault_module_count;
    public Integer fault_fcs_error_count;
}
