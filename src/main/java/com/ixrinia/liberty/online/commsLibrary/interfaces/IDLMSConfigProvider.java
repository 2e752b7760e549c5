/*
 * Supplies settings for a DLMS exchange: the DLMS level, OBIS codes to read, meter type, WAN
 * commissioning parameters and whether to drop BLE afterwards. It also records and answers token
 * transaction state for each sub-token.
 */
package com.ixrinia.liberty.online.commsLibrary.interfaces;

import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum.MeterType;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.SendTokenStatus;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.WanCommissioningConfigParameters;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSLevel;

import java.util.ArrayList;
import java.util.HashMap;

public interface IDLMSConfigProvider {
    DLMSLevel GetDLMSLevel();
    ArrayList<String> GetOBISCodeListForReading();
    long GetTokenTransactionId();
    void SetSubTokenTransactionStatus(int subTokenID, Enums.TokenTransactionStatus amountCharge);
    boolean IsSubTokenTokenAccepted(String subTokenId, long sub_token_serial_no);
    /**
     * Overload keyed by a string sub-token id and a SendTokenStatus, beside the int-id form that
     * takes an Enums status.
     */
    void SetSubTokenTransactionStatus(String sourceSubTokenId, SendTokenStatus status);
    HashMap<String, String> GetPasswords = new HashMap<>();
    WanCommissioningConfigParameters GetWanCommissioningParameters();
    boolean IsDisconnectBlePostOperation();
    boolean DefaultReadABC();

    MeterType GetMeterType();
}
