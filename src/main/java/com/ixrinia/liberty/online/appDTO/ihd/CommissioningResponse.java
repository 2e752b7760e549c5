package com.ixrinia.liberty.online.appDTO.ihd;

/**
 * Result of a commissioning run: its status and whether the end-commissioning command went
 * through.
 */
public class CommissioningResponse {
    public CommissioningStatus commissioningStatus;
    public boolean isEndCommissioningCommandExecutedSuccessfully;
}
