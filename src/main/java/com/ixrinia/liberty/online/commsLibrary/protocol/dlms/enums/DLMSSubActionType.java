/*
 * Declares the sub-steps of a DLMS action as bare constants with no code or behaviour of their
 * own, so callers can only tell them apart by identity, name() or ordinal().
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums;

/**
 * Blank lines group the steps of each flow. No explicit codes are stored, so inserting or
 * reordering constants changes their ordinal() values.
 */
public enum DLMSSubActionType {
    GetDisconnectRequest,
    GetAARQRequest,
    GetSNRMRequest,
    Init,
    ParseDisconnectResponse,
    NotifyOnly,
    ParseSNRMResponse,
    ParseAARQResponse,

    /**
     * GetSendTokenRequest has ordinal 8, right after the eight constants of the first group.
     */
    GetSendTokenRequest,
    InterpretSendTokenResponse,
    InitializeSendTokenRequest,
    GsonDeserializeSendTokenResponse,

    InitializeReadMeterDataRequest,
    SubmitDeviceResponse,

    GetConnectSupplyRequest,
    GsonDeserializeConnectSupplyResponse,
    GetAcknowledgeAlertRequest,
    GsonDeserializeAcknowledgeAlertResponse,

    GetRRFrame,

    GetStartCommissioningRequest,
    GsonDeserializeStartCommissioningResponse,
    GetIsModuleReadyForCommissioning,
    GsonDeserializeIsModuleReadyForCommissioningResponse,
    GetNetworkParameters,
    GsonDeserializeGetNetworkParameters,
    SwitchWanAntenna,
    GsonDeserializeSwitchWanAntennaResponse,
    EndCommissioning,
    GsonDeserializeEndCommissioningResponse,
    GetCommissioningStatus,
    /**
     * This is the last of 31 constants, so its ordinal is 30. A constant appended after it leaves
     * every earlier ordinal unchanged.
     */
    ModuleIsReadyForCommissioning
}
