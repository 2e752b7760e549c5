/*
 * Failure kinds raised as MlpException by the MLP layer; None means validation passed.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.mlp;

public enum MlpErrorCode {
    None,
    InvalidInformationStructure,
    InvalidMessageType,
    InvalidInformationData,
    InvalidMessageCRC,
    InvalidNextMessageRequest,
    InvalidMessageTypeReceived,
    InvalidPartNoReceived
}
